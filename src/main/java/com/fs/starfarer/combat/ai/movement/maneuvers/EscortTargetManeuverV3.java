/*
 * The station lies perpendicular to the escorted ship's facing, at both radii plus 100 from its
 * centre. MoveToManeuver steers there with the escorted ship's velocity added, so the escort keeps
 * pace. The maneuver ends only when the escorted ship becomes a hulk.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Keeps station beside a friendly ship, on the side the escort started on, matching its motion;
 * faces the nearest enemy within weapon range of the escort, else the way the escorted ship
 * faces.
 */
public class EscortTargetManeuverV3 extends MoveToManeuver {

	private final Ship escorted;
	private final AttackAIModule attackAI;
	private final float side;

	public EscortTargetManeuverV3(Ship ship, Ship escorted, AttackAIModule attackAI, FlockingAI flockingAI, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		this.escorted = escorted;
		this.attackAI = attackAI;
		// The side is chosen by whether the escort starts at a positive or negative angle from the
		// escorted ship's facing. It is fixed here, so the escort keeps that side as the escorted
		// ship turns.
		side = Utils.shortestAngle(escorted.getFacing(), Utils.getAngle(escorted.getLocation(), ship.getLocation())) >= 0 ? 90f : -90f;
	}

	@Override
	protected Vector2f getDestination() {
		Vector2f offset = Utils.getUnitVector(escorted.getFacing() + side);
		offset.scale(escorted.getCollisionRadius() + ship.getCollisionRadius() + 100f);
		return Vector2f.add(escorted.getLocation(), offset, offset);
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		return new Vector2f(escorted.getVelocity());
	}

	@Override
	public boolean isComplete() {
		return escorted.isHulk();
	}

	@Override
	public float getProgress() {
		// The search is repeated on every call, limited to the attack module's max range.
		Ship enemy = AIUtils.findNearestEnemy(ship, true, attackAI.getMaxRange());
		if (enemy != null) return Utils.getAngle(ship.getLocation(), enemy.getLocation());
		return escorted.getFacing();
	}

	@Override
	public CollidableEntity getTarget() {
		return escorted;
	}
}
