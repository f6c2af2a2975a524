/*
 * Contract for an entity that collides and deals damage. It supplies the damage for a given hit
 * point and target, is told what damage was actually dealt and answers with a HitResponse, and
 * exposes the position, velocity, radius, collision class, owner, source ship and weapon that
 * collision handling reads.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import org.lwjgl.util.vector.Vector2f;

public interface CollidingEntity {
	public DamageImpl getDamage(Vector2f point, CollidableEntity target);
	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target);
	public boolean isDestroyedByCollision(CollidableEntity hit);
	public float getCollisionRadius();
	public CollisionClass getCollisionClass();
	public Vector2f getLocation();
	public Vector2f getVelocity();
	public Ship getSource();
	public int getOwner();
	public boolean isFromMissile();
	public WeaponAPI getWeapon();
	
	/**
	 * The value notifyDealtDamage returns, telling the caller how to treat this entity after the
	 * hit.
	 */
	public static enum HitResponse {
		REWIND_TO_LAST_FRAME,
		PASS_THROUGH,
		EXPLODE,
	}
}
