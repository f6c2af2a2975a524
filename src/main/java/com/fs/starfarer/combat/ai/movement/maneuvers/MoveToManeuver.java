/*
 * advance always counts time, but steers only while the maneuver is active, has a host and is not
 * complete. Subclasses change the point, its velocity, completion and facing by overriding
 * getDestination, getDestinationVelocity, isComplete and getProgress. steer sets the flocking AI's
 * target point and caps its max speed.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies to a destination and stops there. The maneuvers that follow a moving point extend it,
 * giving the point and its velocity.
 */
public class MoveToManeuver implements Maneuver {

	protected final Ship ship;
	protected final Maneuver.ManeuverHost host;
	protected Vector2f destination;
	protected float elapsed = 0f;
	/**
	 * Set false only by deactivate, and nothing here sets it back.
	 */
	protected boolean active = true;
	/**
	 * False for maneuvers that fly through their point at full speed.
	 */
	protected boolean stopAtDestination = true;

	public MoveToManeuver(Ship ship, Vector2f destination, Maneuver.ManeuverHost host) {
		this.ship = ship;
		this.destination = destination;
		this.host = host;
	}

	public void advance(float amount) {
		elapsed += amount;
		if (!active || host == null || isComplete()) return;
		steer(host.getFlockingAI());
	}

	/**
	 * Wishes for the destination's velocity plus the speed from which the ship can still stop at
	 * it.
	 */
	protected void steer(FlockingAI flocking) {
		Vector2f dest = getDestination();
		if (!stopAtDestination) {
			flocking.setTargetPoint(dest);
			return;
		}
		float dist = Utils.getDistance(ship.getLocation(), dest);
		float decel = Math.max(1f, ship.getEngineController().getDeceleration());
		Vector2f wish = Utils.normalize(Utils.subtract(dest, ship.getLocation()));
		// This is the speed from which the ship can still stop in the distance left: sqrt(2 ·
		// deceleration · distance). Example: deceleration 100 over 200 gives sqrt(40000) = 200.
		wish.scale((float) Math.sqrt(2f * decel * dist));
		Vector2f.add(wish, getDestinationVelocity(), wish);
		flocking.setTargetPoint(Vector2f.add(ship.getLocation(), wish, null));
		// Only ever lowers the flocking AI's current max speed, never raises it.
		flocking.setMaxSpeed(Math.min(flocking.getMaxSpeed(), wish.length()));
	}

	protected Vector2f getDestination() {
		return destination;
	}

	protected Vector2f getDestinationVelocity() {
		return new Vector2f();
	}

	public boolean isComplete() {
		// Complete within the ship's own collision radius of the destination.
		return Utils.getDistance(ship.getLocation(), getDestination()) < ship.getCollisionRadius();
	}

	public void deactivate() {
		active = false;
	}

	/**
	 * Seconds run so far.
	 */
	public float getDuration() {
		return elapsed;
	}

	/**
	 * The wished facing; UNLIMITED leaves the ship facing where it heads.
	 */
	public float getProgress() {
		return UNLIMITED;
	}

	public CollidableEntity getTarget() {
		return null;
	}
}
