/*
 * Each frame the drone's station is its share of a circle around the mothership. The angle starts
 * at the mothership's facing and steps by 360 over the drone count, by list index. The radius
 * clears both hulls by 50. The drone matches the mothership's velocity and facing, and finishes
 * when the mothership is a hulk.
 */
package com.fs.starfarer.combat.ai.system.drones;

import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToManeuver;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.DroneSystem;
import com.fs.starfarer.prototype.Utils;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Keeps a drone on its station around the mothership: the system's drones share the circle
 * evenly, turning with the mothership's facing.
 */
public class DroneManeuver extends MoveToManeuver {

	private final Ship mothership;
	private final DroneSystem system;

	public DroneManeuver(Ship ship, Ship mothership, FlockingAI flockingAI, DroneSystem system, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		this.mothership = mothership;
		this.system = system;
	}

	@Override
	protected Vector2f getDestination() {
		List<Ship> drones = system.getDrones();
		// A drone missing from the list takes index 0 rather than -1.
		int index = Math.max(0, drones.indexOf(ship));
		// Example: facing 90 with three drones puts index 1 at 210. Math.max(1, ...) keeps an
		// empty list from dividing by zero.
		float angle = mothership.getFacing() + 360f * index / Math.max(1, drones.size());
		Vector2f offset = Utils.getUnitVector(angle);
		offset.scale(mothership.getCollisionRadius() + ship.getCollisionRadius() + 50f);
		return Vector2f.add(mothership.getLocation(), offset, offset);
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		return new Vector2f(mothership.getVelocity());
	}

	@Override
	public boolean isComplete() {
		return mothership.isHulk();
	}

	@Override
	public float getProgress() {
		return mothership.getFacing();
	}

	@Override
	public CollidableEntity getTarget() {
		return mothership;
	}
}
