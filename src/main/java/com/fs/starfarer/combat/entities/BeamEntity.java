/*
 * Contract for a beam as a segment that deals damage. It exposes the beam's endpoints, source,
 * damage, owner and collision class. It also takes callbacks when the beam is shortened against a
 * hit entity and when it deals damage at a point.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import org.lwjgl.util.vector.Vector2f;

public interface BeamEntity extends DamageableEntity {
	Vector2f getFrom();
	Vector2f getTo();
	Object getSource();
	DamageImpl getDamage();
	WeaponAPI getWeapon();
	float getImpactMass();
	CollisionClass getCollisionClass();
	int getOwner();
	
	void wasShortened(Vector2f newFrom, Vector2f newTo, CollidableEntity hitEntity);
	void notifyDealtDamage(Vector2f point, DamageResult damageResult, CollidableEntity hitEntity);
	/**
	 * Reports whether the beam passes through entities of the given collision class.
	 */
	boolean pierces(CollisionClass cc);
	boolean canCauseInsideBoundsCollision();
}
