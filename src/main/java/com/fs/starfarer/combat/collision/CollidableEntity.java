package com.fs.starfarer.combat.collision;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.combat.systems.ShieldSystem;

import org.lwjgl.util.vector.Vector2f;

/**
 * Contract for anything placed in collision checks. The owner, source and ghost flags are exposed
 * alongside the physical state of location, velocity, mass, facing and bounds.
 */
public interface CollidableEntity extends CombatEntityAPI {
	public CollisionClass getCollisionClass();
	public void setCollisionClass(CollisionClass collisionClass);

	public float getMass();

	public Vector2f getLocation();
	
	public Vector2f getVelocity();
	public float getAngularVelocity();
	public void setAngularVelocity(float angularVelocity);
	
	public float getCollisionRadius();
	public void setCollisionRadius(float radius);
	
	public boolean canCauseInsideBoundsCollision();
	
	
	public ShieldSystem getShield();
	
	public BoundsShape getExactBounds();
	
	public float getFacing();
	public void setFacing(float facing);
	
	public int getOwner();
	public void setOwner(int owner);
	
	public boolean isExpired();
	
	public boolean isGhost();
	
	public CollidableEntity getSource();

	/**
	 * Called before a collision with the given entity is processed.
	 * @param other
	 */
	public void beforeCollidingWith(CollidableEntity other);
	
	/**
	 * Called after a collision with the given entity has been processed.
	 * @param other
	 * @param damage
	 */
	public void afterCollidingWith(CollidableEntity other, float damage);
	
	
	/**
	 * Removal has its own flag with a setter, separate from isExpired.
	 */
	public boolean wasRemoved();
	public void setWasRemoved(boolean wasRemoved);
}
