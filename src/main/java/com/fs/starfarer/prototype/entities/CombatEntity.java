/*
 * Declares what combat code reads from an entity: where it is, how it moves, its collision and
 * shield radii, and its shield.
 */
package com.fs.starfarer.prototype.entities;

import org.lwjgl.util.vector.Vector2f;

/**
 * Something in the prototype's combat that moves, collides and can be hit by beams.
 */
public interface CombatEntity {

	Vector2f getLocation();

	Vector2f getVelocity();

	float getCollisionRadius();

	float getShieldRadius();

	ShipShield getShield();
}
