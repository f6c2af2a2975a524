/*
 * Gives combat entities stored location, velocity and the two radii behind the CombatEntity
 * getters. advance and getShield are left for subclasses.
 */
package com.fs.starfarer.prototype.entities;

import org.lwjgl.util.vector.Vector2f;

/**
 * The base of the prototype's combat entities: a location and velocity, a collision radius and
 * a shield radius. The engine moves it by its velocity; advance is its own action each frame.
 */
public abstract class Object implements CombatEntity {

	private Vector2f location = new Vector2f();
	private Vector2f velocity = new Vector2f();
	private float radius;
	private float shieldRadius;

	public abstract void advance(float amount);

	public Vector2f getLocation() {
		// Returns the stored vector itself, so a caller that changes it moves the entity;
		// getVelocity works the same way.
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getCollisionRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		// Read back through getCollisionRadius.
		this.radius = radius;
	}

	public float getShieldRadius() {
		return shieldRadius;
	}

	public void setShieldRadius(float shieldRadius) {
		this.shieldRadius = shieldRadius;
	}
}
