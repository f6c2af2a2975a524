/*
 * The contract between a proximity fuse and the shot it rides on: the fuse reads damage, fade
 * state, whether damage was dealt, the owner and the position through FuseProjectile, and is told
 * through updateDamage when the damage changes.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * A shot that blows up near an enemy instead of on impact.
 */
public interface ProximityFuseAI {

	/**
	 * Reads the shot's damage into the explosion again after it was changed.
	 */
	public void updateDamage();

	/**
	 * The shot a fuse rides on.
	 */
	public interface FuseProjectile {
		public DamageImpl getDamage(Object target, Object point);
		public boolean isFading();
		public boolean didDamage();
		public Ship getSourceShip();
		public Vector2f getLocation();
	}
}
