/*
 * Applies beam hits. For each collision whose first object is a beam, it skips the beam's source
 * and entities sharing that source, as well as moving rays that already dealt damage. It then may
 * knock the target back, applies damage, plays effects and notifies the beam. No state is kept
 * between frames.
 */
package com.fs.starfarer.combat.collision.response;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.CollidingEntity;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.MovingRay;
import com.fs.starfarer.combat.entities.BeamEntity;
import com.fs.starfarer.combat.entities.ship.weaponrender.ImpactEffects;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionHandler;

import org.lwjgl.util.vector.Vector2f;

public class DamageCollisionHandler2 implements CollisionHandler {
	
	private CombatEngine engine = null;
	
	
	public void advance(float dt) {}

	/**
	 * A second object that passes the filters but is not damageable raises a RuntimeException.
	 */
	public void handleCollision(Object first, Object second, Vector2f contactPoint, boolean isCollision, boolean isCollision2, float dt) {
		if (!(first instanceof BeamEntity)) return;
		
		BeamEntity ray = (BeamEntity) first;
		
		// don't damage itself
		if (ray.getSource() == second) return;
		if (second instanceof CollidingEntity && ray.getSource() != null 
				&& ray.getSource() == ((CollidingEntity)second).getSource()) return;
		
		if (ray instanceof MovingRay && ((MovingRay)ray).didDamage()) return;
		
		if (second instanceof DamageableEntity) {
			DamageImpl dmg = ray.getDamage();
			dmg.getMultiplier();
			
			// push the target with the ray's impact mass
			if ((!(ray instanceof MovingRay) || !(second instanceof CollidableEntity) || second instanceof BallisticProjectile)
					&& second instanceof CollidableEntity && ray.getImpactMass() > 0) {
				// Reached for collidable targets when impact mass is positive and the ray is
				// either not a moving ray or hits a ballistic projectile. Mass is scaled by dt, so
				// a continuous beam pushes a little each frame.
				CollidableEntity cast = (CollidableEntity) second;
				CollisionResponse.estimateImpactFromMass(ray.getImpactMass() * dt, cast, contactPoint);
			}

			DamageResult result = ((DamageableEntity)second).applyDamage(contactPoint, dmg, isCollision2, dt, ray.getSource());
			
			// On by default; the weapon spec can turn it off entirely, or, judged from the result,
			// only for shield hits or armour and hull hits.
			boolean playImpactSound = true;
			if (ray.getWeapon() != null) {
				playImpactSound = !ray.getWeapon().getSpec().isNoImpactSounds();
				if (playImpactSound && result != null) {
					if (result.getShieldDamage() > 0 && ray.getWeapon().getSpec().isNoShieldImpactSounds()) playImpactSound = false;
					if (result.getArmorDamage() + result.getHullDamage() > 0 && ray.getWeapon().getSpec().isNoNonShieldImpactSounds()) playImpactSound = false;
				}
			}
			
			if (playImpactSound) {
				// Effects play only for damage that is not per-second, using the target's velocity
				// or a zero vector.
				if (!dmg.isDps()) {
					Vector2f otherVel = new Vector2f();
					if (second instanceof CollidableEntity) {
						otherVel = ((CollidableEntity) second).getVelocity();
					}
					ImpactEffects.playHitEffects(result, contactPoint, otherVel);
				}
			}
			
			ray.notifyDealtDamage(contactPoint, result, (CollidableEntity)second);
			return;
		}
		
		throw new RuntimeException(String.format("Invalid params to RTECollisionHandler - [%s] and [%s]", first.getClass(), second.getClass()));
	}

}
