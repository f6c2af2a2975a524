/*
 * Resolves a contact as two bodies merging. Both entities get the mass-weighted average velocity,
 * then a push along the line between their centers separates them while conserving momentum. Each
 * entity's rotation for the frame is partly undone at most once between advance calls, tracked in
 * a shared set, unless the partner's shield flag is set. Each flagged shield also takes a fixed
 * hit. A static helper blends one entity's velocity toward a given vector, treating a force as a
 * mass.
 */
package com.fs.starfarer.combat.collision.response;

import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionHandler;
import com.fs.starfarer.prototype.Utils;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class MergeCollisionHandler implements CollisionHandler {

	private static final float pushStrength = 10f;
	/**
	 * Holds entities whose facing has already been rolled back; clearing it on advance allows one
	 * rollback per entity between advance calls.
	 */
	private Set<CollidableEntity> adjustedObjects = new HashSet<CollidableEntity>();

	public void advance(float amount) {
		adjustedObjects.clear();
	}
	
	public void handleCollision(Object o1, Object o2, Vector2f collision, boolean shield1, boolean shield2, float frameInterval) {
		if (!(o1 instanceof CollidableEntity) || !(o2 instanceof CollidableEntity)) return;
		
		CollidableEntity e1 = (CollidableEntity) o1;
		CollidableEntity e2 = (CollidableEntity) o2;
		
		float mass1 = e1.getMass();
		float mass2 = e2.getMass();
		
		

		// The partner's mass share, doubled and capped at 1, sets how much of this frame's turn is
		// undone. With masses 100 and 300, e1 undoes all of its turn and e2 undoes half.
		if (!adjustedObjects.contains(e1) && !shield2) {
			float μ2 = mass2 / (mass1 + mass2);
			float amt2 = Math.min(2f * μ2, 1f);
			e1.setFacing(e1.getFacing() - e1.getAngularVelocity() * frameInterval * amt2);
			adjustedObjects.add(e1);
		}
		if (!adjustedObjects.contains(e2) && !shield1) {
			float μ1 = mass1 / (mass1 + mass2);
			float amt1 = Math.min(2f * μ1, 1f);
			e2.setFacing(e2.getFacing() - e2.getAngularVelocity() * frameInterval * amt1);
			adjustedObjects.add(e2);
		}
		
		
		Vector2f newVel = new Vector2f();
		// This conserves momentum: masses 100 and 300 with x speeds 100 and 0 give both entities
		// 25.
		newVel.x = (e1.getVelocity().x * mass1 + e2.getVelocity().x * mass2) / (mass1 + mass2);
		newVel.y = (e1.getVelocity().y * mass1 + e2.getVelocity().y * mass2) / (mass1 + mass2);
		e1.getVelocity().set(newVel);
		e2.getVelocity().set(newVel);
		
		Vector2f diff = Vector2f.sub(e2.getLocation(), e1.getLocation(), new Vector2f());
		Utils.normalize(diff);
		
		// push the objects apart, the lighter one getting the larger share
		float μa = mass2 / (mass1 + mass2);
		float μb = mass1 / (mass1 + mass2);
		
		// Masses 100 and 300 give ratio 3 and push 30, so e1 gains 22.5 and e2 gains 7.5 in
		// opposite directions; the products 100 * 22.5 and 300 * 7.5 are equal, so the push adds
		// no net momentum.
		float ratio = Math.min(Math.max(mass1 / mass2, mass2 / mass1), 7f);
		float push = pushStrength * ratio;
		
		
		e1.getVelocity().x -= diff.x * μa * push;
		e1.getVelocity().y -= diff.y * μa * push;

		e2.getVelocity().x += diff.x * μb * push;
		e2.getVelocity().y += diff.y * μb * push;
		
		
		// getShield must return a shield whenever the matching flag is set.
		if (shield1) e1.getShield().shieldHit(collision, 5f, false, frameInterval);
		if (shield2) e2.getShield().shieldHit(collision, 5f, false, frameInterval);
	}

	/**
	 * Example: force 50, mass 150, velocity (0,0) and vector (100,0) give (100 * 50 + 0) / 200 =
	 * 25 along x.
	 */
	public static void absorbMomentum(Vector2f normal, float force, CollidableEntity e) {
		// blend the entity's velocity toward the given vector, weighted by force against the entity's mass
		float m1 = force;
		float m2 = e.getMass();
		
		Vector2f velTotal = new Vector2f();
		velTotal.x = (normal.x * m1 + e.getVelocity().x * m2) / (m1 + m2);
		velTotal.y = (normal.y * m1 + e.getVelocity().y * m2) / (m1 + m2);
		
		e.getVelocity().set(velTotal);
	}

}
