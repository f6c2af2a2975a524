/*
 * Each advance hands every enemy ship within 1000 to the flocking AI given to the constructor. It
 * then steers through MoveToManeuver toward the target with the target's velocity added. The
 * maneuver completes near the target or once the target is a hulk.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies to a friendly ship, steering clear of enemy ships on the way.
 */
public class HeadToTargetWhileAvoidingEnemiesManeuver extends MoveToManeuver {

	private final Ship target;
	private final FlockingAI flockingAI;

	public HeadToTargetWhileAvoidingEnemiesManeuver(Ship ship, Ship target, FlockingAI flockingAI, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		this.target = target;
		this.flockingAI = flockingAI;
	}

	@Override
	public void advance(float amount) {
		for (Ship other : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			if (AIUtils.isEnemy(ship, other) && Utils.getDistance(ship.getLocation(), other.getLocation()) < 1000f) {
				// This runs before super.advance, even when the maneuver is complete or inactive.
				flockingAI.addCollidable(other);
			}
		}
		super.advance(amount);
	}

	@Override
	protected Vector2f getDestination() {
		return target.getLocation();
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		return new Vector2f(target.getVelocity());
	}

	@Override
	public boolean isComplete() {
		return target.isHulk() || super.isComplete();
	}

	@Override
	public CollidableEntity getTarget() {
		return target;
	}
}
