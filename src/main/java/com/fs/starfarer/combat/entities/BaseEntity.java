/*
 * Abstract base for combat entities that holds the shared physical and combat state: location,
 * velocity, facing, angular velocity, collision radius, mass, hitpoints, owner, AI, collision
 * class and bounds. Subclasses supply the lifecycle (init, advance, render, isExpired, cleanup),
 * their render layers and how damage is applied. The base itself only stores and returns this
 * state. Its collision hooks do nothing and it reports no shield, so subclasses change that
 * behaviour by overriding those methods.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.collision.BoundsShape;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.systems.ShieldSystem;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public abstract class BaseEntity implements DamageableEntity, CollidableEntity, LayeredRenderable<CombatEngineLayers, CombatViewport> {
	
	/**
	 * Getters hand out these live vectors, so a caller that mutates them moves the entity. setLoc
	 * and setVel swap in a different vector, after which any vector returned earlier no longer
	 * tracks the entity.
	 */
	private Vector2f loc = new Vector2f();
	private Vector2f vel = new Vector2f();
	private float radius;
	private float facing;
	private float angularVelocity;
	private float hitpoints;
	private float maxHitpoints;
	private AI ai;
	
	private int owner;

	/**
	 * Starts null until setBounds is called; the other defaults are collision class NONE, mass 1
	 * and not a ghost.
	 */
	private BoundsShape bounds = null;
	private CollisionClass collisionClass = CollisionClass.NONE;
	
	private boolean ghost = false;
	
	private float mass = 1;
	
	public float getMass() {
		return mass;
	}
	
	public void setMass(float mass) {
		this.mass = mass;
	}
	
	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public BaseEntity() {
		
	}
	
	public float getCollisionRadius() {
		return radius;
	}
	
	public void setCollisionRadius(float radius) {
		this.radius = radius;
	}
	
	public abstract void init();
	
	public abstract EnumSet<CombatEngineLayers> getActiveLayers();
	
	public abstract void render(CombatEngineLayers layer, CombatViewport viewport);
	
	public abstract boolean isExpired();
	
	public abstract void advance(float amount);
	
	public abstract DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean bombardment, float selfdamageMod, Object source);

	public Vector2f getLocation() {
		return loc;
	}
	
	public Vector2f getVelocity() {
		return vel;
	}

	public void setLoc(Vector2f loc) {
		this.loc = loc;
	}

	public void setVel(Vector2f vel) {
		this.vel = vel;
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}


	public AI getAI() {
		return ai;
	}

	public void setAI(AI ai) {
		this.ai = ai;
	}

	public BoundsShape getExactBounds() {
		return bounds;
	}

	public void setBounds(BoundsShape bounds) {
		this.bounds = bounds;
	}

	/**
	 * The base reports no shield; a subclass that has one must override this.
	 */
	public ShieldSystem getShield() {
		return null;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
	
	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	public boolean isGhost() {
		return ghost;
	}

	public void setGhost(boolean ghost) {
		this.ghost = ghost;
	}
	
	public abstract void cleanup();

	/**
	 * The base returns the largest float, so any lower limit comes from a subclass override.
	 */
	public float getMaxSpeed() {
		return Float.MAX_VALUE;
	}

	/**
	 * The before and after collision hooks are empty here, so subclasses override only the ones
	 * they need.
	 */
	public void beforeCollidingWith(CollidableEntity same) {
	}

	public void afterCollidingWith(CollidableEntity same, float mu) {
	}

	public float getHitpoints() {
		return hitpoints;
	}
	
	/**
	 * Fraction of max hitpoints, e.g. 300 of 1200 gives 0.25. This is float division, so zero max
	 * hitpoints yields NaN or infinity rather than an exception.
	 */
	public float getHullLevel() {
		return hitpoints / maxHitpoints;
	}

	public void setHitpoints(float hitpoints) {
		this.hitpoints = hitpoints;
	}

	public float getMaxHitpoints() {
		return maxHitpoints;
	}

	public void setMaxHitpoints(float maxHitpoints) {
		this.maxHitpoints = maxHitpoints;
	}
	
	public boolean canCauseInsideBoundsCollision() {
		return true;
	}
	
	/**
	 * Starts true, so a new entity reports itself removed until setWasRemoved(false) is called.
	 */
	private boolean wasRemoved = true;
	public boolean wasRemoved() {
		return wasRemoved;
	}
	
	public void setWasRemoved(boolean wasRemoved) {
		this.wasRemoved = wasRemoved;
	}
}
