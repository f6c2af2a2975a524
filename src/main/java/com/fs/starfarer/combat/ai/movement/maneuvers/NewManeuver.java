/*
 * Base for maneuvers that fight one enemy ship. The destination velocity follows the enemy's, and
 * the maneuver finishes once the enemy is a hulk or expired. The facing points at the enemy, and
 * getTarget exposes it. With no enemy it matches zero velocity, never finishes and asks for
 * UNLIMITED.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * A maneuver against an enemy ship; it ends when the enemy is destroyed, and ManeuverQueue
 * leaves the enemy in MANEUVER_TARGET when its time runs out.
 */
public abstract class NewManeuver extends MoveToManeuver {

	protected final Ship target;

	public NewManeuver(Ship ship, Ship target, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		this.target = target;
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		// The enemy's velocity is copied, so later changes to the result leave the enemy
		// untouched.
		return target == null ? new Vector2f() : new Vector2f(target.getVelocity());
	}

	@Override
	public boolean isComplete() {
		return target != null && (target.isHulk() || target.isExpired());
	}

	/**
	 * Faces the enemy.
	 */
	@Override
	public float getProgress() {
		if (target == null) return UNLIMITED;
		return Utils.getAngle(ship.getLocation(), target.getLocation());
	}

	@Override
	public CollidableEntity getTarget() {
		return target;
	}
}
