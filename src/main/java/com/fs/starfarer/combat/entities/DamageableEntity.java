package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import org.lwjgl.util.vector.Vector2f;

/**
 * Anything that takes damage from hits and collisions.
 */
public interface DamageableEntity {
	/**
	 * shieldHit: the hit landed on the shield. amount: the frame time, for dps damage. source: what
	 * dealt it (a ship, or null).
	 */
	DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source);
}
