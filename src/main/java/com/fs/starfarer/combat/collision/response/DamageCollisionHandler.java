/*
 * Turns a contact into damage. It orders the pair, picks which entity deals damage and which takes
 * it, and drops contacts between objects of the same source as well as most hits on the dealer's
 * own source. Contacts involving an unarmed missile go to the engine's general collision handler
 * with no damage. For a damageable taker, it computes damage from the dealer and applies it using
 * the taker's shield flag. It then spawns impact effects, notifies both sides, may move the dealer
 * back one frame, and removes a destroyed missile or plasma shot.
 */
package com.fs.starfarer.combat.collision.response;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.CollidingEntity;
import com.fs.starfarer.combat.entities.DamagingExplosion;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.PlasmaShot;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.weaponrender.ImpactEffects;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionHandler;
import com.fs.starfarer.settings.StarfarerSettings;

import org.lwjgl.util.vector.Vector2f;

public class DamageCollisionHandler implements CollisionHandler {

	public static final float collisionSlop = 15f;

	
	public void advance(float amount) {

	}
	
	
	
	/**
	 * Fetched lazily once a contact has passed the source checks; used only to remove destroyed
	 * dealers.
	 */
	private CombatEngine engine = null;
	
	public void handleCollision(Object o1, Object o2, Vector2f collision, boolean shield1, boolean shield2, float frameInterval) {
		if (!(o1 instanceof CollidableEntity) || !(o2 instanceof CollidableEntity)) return;
		
		CollidableEntity e1 = (CollidableEntity) o1;
		CollidableEntity e2 = (CollidableEntity) o2;
		
		CollidingEntity dealer;
		CollidableEntity taker;
		boolean shield;
		
		// move a missile into the second slot; if both are missiles, the one with the smaller collision radius goes first
		if (e1 instanceof Missile) {
			// Equal radii also swap. Each shield flag moves with its entity, so a missile hitting
			// a ship ends up as e2 with its own shield flag.
			if (!(e2 instanceof Missile) || !(e1.getCollisionRadius() < e2.getCollisionRadius())) {
				CollidableEntity t1 = e1;
				CollidableEntity t2 = e2;
				e1 = t2;
				e2 = t1;
				
				boolean s = shield1;
				shield1 = shield2;
				shield2 = s;
			}
		}
		
		if (e1 instanceof CollidingEntity && e2 instanceof CollidingEntity) {
			CollidingEntity ce1 = (CollidingEntity) e1;
			CollidingEntity ce2 = (CollidingEntity) e2;
			
			// Two objects with the same non-null source never affect each other here.
			if (ce1.getSource() != null && ce1.getSource() == ce2.getSource()) {
				return;
			}
		}
		
		// Projectiles and projectile-like things are the dealers
		if ((e1.getCollisionClass() == CollisionClass.PROJECTILE_NO_FF ||
			 e1.getCollisionClass() == CollisionClass.PROJECTILE_FF ||
			 e1.getCollisionClass() == CollisionClass.PROJECTILE_FIGHTER ||
			 e1.getCollisionClass() == CollisionClass.STAR) ||
			 !(e2 instanceof CollidingEntity)) {
			// This branch casts e1 to CollidingEntity, so e1 must be one whenever the condition
			// holds; shield is taken from the taker's slot.
			dealer = (CollidingEntity) e1;
			taker = e2;
			shield = shield2;
		} else {
			dealer = (CollidingEntity) e2;
			taker = e1;
			shield = shield1;
			
		}
		
		if (e1 instanceof Missile && e2 instanceof Missile) {
			Missile m1 = (Missile) e1;
			Missile m2 = (Missile) e2;
			
			// between two missiles, the sturdier one (or a flare) takes the hit
			if (m1.getMaxHitpoints() > m2.getMaxHitpoints() || m1.isFlare()) {
				dealer = m2;
				taker = m1;
			} else {
				dealer = m1;
				taker = m2;
			}
		}
		
		
		
		// A dealer normally cannot hit its own source, except a fizzling missile allowed to hit
		// it, a HITS_SHIPS_AND_ASTEROIDS dealer, or a MISSILE_FF damaging explosion.
		if (dealer.getSource() == taker && dealer.getSource() != null) {
			boolean hit = false;
			if (dealer instanceof Missile && ((Missile) dealer).isFizzling() && ((Missile) dealer).canHitSource()) {
				hit = true;
			} else if (dealer.getCollisionClass() == CollisionClass.HITS_SHIPS_AND_ASTEROIDS) {
				hit = true;
			} else if (dealer.getCollisionClass() == CollisionClass.MISSILE_FF && dealer instanceof DamagingExplosion) {
				hit = true;
			}
			
			// A source that is a hulk can be hit by its own dealer regardless.
			if (!dealer.getSource().isHulk() && !hit) return;
		}
		

		if (engine == null) engine = CombatEngine.getInstance();
		
		// unarmed missiles hitting ships, asteroids or other missiles are handled as plain physical collisions
		if ((e1 instanceof Missile || e2 instanceof Missile) && (e1 instanceof Ship || e2 instanceof Ship || e1 instanceof Asteroid || e2 instanceof Asteroid || (e1 instanceof Missile && e2 instanceof Missile))) {
	        // A missile touching anything other than a ship, asteroid or missile skips this check
	        // and goes on to the damage step.
	        Missile m = null;
	        if (e1 instanceof Missile) m = (Missile) e1;
	        if (e2 instanceof Missile) m = (Missile) e2;
	        
			boolean aMissileIsDisarmed = false;
	        if (e1 instanceof Missile && e2 instanceof Missile) {
	        	Missile m1 = (Missile) e1;
	        	Missile m2 = (Missile) e2;
	            aMissileIsDisarmed = !m1.isArmed() || !m2.isArmed();
	        }
	        
    		// When both are missiles, m is e2, and either one unarmed is enough. The engine's
    		// general handler receives the possibly swapped order and shield flags, and no damage
    		// is dealt here.
    		if ((m != null && !m.isArmed()) || aMissileIsDisarmed) {
				CombatEngine.getInstance().getCollisionChecker().getCollisionHandler().handleCollision(e1, e2, collision, shield1, shield2, frameInterval);
    			return;
    		}
        }

		
		if (taker instanceof DamageableEntity) {
			
			// Multiplying by this coefficient of 1 leaves the damage multiplier unchanged.
			float baseDamageCoefficient = 1f;
			// Ballistic projectiles always get an impact estimate; other dealers get one only when
			// precise impact is enabled, based on their location and mass. Either estimate runs
			// before getDamage, and the damage, effects and notifications that follow all read the
			// same collision vector.
			if (dealer instanceof CollidableEntity) {
				CollidableEntity ce = (CollidableEntity) dealer;
				
				if (dealer instanceof BallisticProjectile) {
					CollisionResponse.estimateProjectileImpact((BallisticProjectile) ce, taker, collision);
				} else if (StarfarerSettings.isPreciseImpactEnabled()) {
					CollisionResponse.estimateRayImpact(ce.getLocation(), ce.getMass(), taker, collision);
				}
			}
			
			DamageImpl damage = dealer.getDamage(collision, taker);
			damage.setMultiplier(damage.getMultiplier() * baseDamageCoefficient);
			
			DamageResult result = ((DamageableEntity)taker).applyDamage(collision, damage, shield, frameInterval, dealer.getSource());
			
			// Despite its name, the flag also gates the visual impact: spawnImpact runs only for
			// damage that is not DPS and only while the flag is true. A dealer with no weapon
			// keeps it true.
			boolean playSound = true;
			if (dealer.getWeapon() != null) {
				playSound = !dealer.getWeapon().getSpec().isNoImpactSounds();
				if (playSound && result != null) {
					if (result.getShieldDamage() > 0f && dealer.getWeapon().getSpec().isNoShieldImpactSounds()) {
						playSound = false;
					}
					if (result.getArmorDamage() + result.getHullDamage() > 0f && dealer.getWeapon().getSpec().isNoNonShieldImpactSounds()) {
						playSound = false;
					}
				}
			}
			
			if (!damage.isDps() && playSound) {
				ImpactEffects.spawnImpact(result, collision, taker.getVelocity());
			}
			
			// A rewind moves the dealer back by one frame of its velocity: velocity (600,0) over a
			// frame of 0.02 moves it back 12 units.
			if (dealer.notifyDealtDamage(collision, result, taker) == CollidingEntity.HitResponse.REWIND_TO_LAST_FRAME) {
				CollidableEntity dealer2 = (CollidableEntity) dealer;
				dealer2.getLocation().x -= (frameInterval * dealer2.getVelocity().x);
				dealer2.getLocation().y -= (frameInterval * dealer2.getVelocity().y);
			}
			
			// Missile takers are not notified. A taker's rewind request also moves the dealer
			// rather than the taker, so when both sides ask, the dealer moves back two frames.
			if (taker instanceof CollidingEntity && !(taker instanceof Missile)) {
				if (((CollidingEntity)taker).notifyDealtDamage(collision, result, (CollidableEntity) dealer) == CollidingEntity.HitResponse.REWIND_TO_LAST_FRAME) {
					CollidableEntity dealer2 = (CollidableEntity) dealer;
					dealer2.getLocation().x -= (frameInterval * dealer2.getVelocity().x);
					dealer2.getLocation().y -= (frameInterval * dealer2.getVelocity().y);
				}
			}
			
			// Other dealers destroyed by the collision are not removed here.
			if (dealer.isDestroyedByCollision(taker)) {
				if (dealer instanceof Missile || dealer instanceof PlasmaShot) {
					engine.removeObject(dealer);
				}
			}
		}
	}
	
}
