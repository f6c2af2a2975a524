/*
 * Resolves a contact between two collidable entities as a bounce. It measures how directly each
 * entity was heading at the contact point, and turns that and their relative speed into one
 * kinetic damage amount given to each damageable side. It then adds velocity to each entity along
 * the line from the contact point back through its own center. When one entity is moving away from
 * the contact at a relative speed above 30, both first share a mass-weighted velocity. No state is
 * kept between calls.
 */
package com.fs.starfarer.combat.collision.response;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionHandler;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class BounceCollisionHandler implements CollisionHandler {

	/**
	 * Scales each approach cosine, so a dead-on approach gives a glance of 0.1.
	 */
	private static final float bounceFactor = 0.1f;
	private static final float unitScale = 1.0f;
	
	/**
	 * Nothing carries over between calls, so there is nothing to reset per frame.
	 */
	public void advance(float amount) {

	}

	public void handleCollision(Object o1, Object o2, Vector2f collision, boolean shield1, boolean shield2, float frameInterval) {
		if (!(o1 instanceof CollidableEntity) || !(o2 instanceof CollidableEntity)) return;
		
		CollidableEntity e1 = (CollidableEntity) o1;
		CollidableEntity e2 = (CollidableEntity) o2;

		Vector2f orig1 = new Vector2f(e1.getVelocity());
		Vector2f orig2 = new Vector2f(e2.getVelocity());
		
		// These point from each center to the contact; negated further down, they give each
		// entity's push direction away from the contact.
		Vector2f centrip1 = Vector2f.sub(collision, e1.getLocation(), new Vector2f());
		Vector2f centrip2 = Vector2f.sub(collision, e2.getLocation(), new Vector2f());
		
		Vector2f relMov = Vector2f.sub(orig1, orig2, new Vector2f());
		float relSpeed = relMov.length();
		
		float speedA = orig1.length();
		float speedB = orig2.length();
		
		float massInit1 = e1.getMass();
		float massInit2 = e2.getMass();
		
		Utils.normalize(orig1);
		Utils.normalize(orig2);
		
		Utils.normalize(centrip1);
		Utils.normalize(centrip2);
		
		// how directly each object was moving toward the contact point
		float dotA = Vector2f.dot(orig2, centrip2);
		float dotB = Vector2f.dot(orig1, centrip1);

		float glance1 = dotB * bounceFactor;
		float glance2 = dotA * bounceFactor;
		
		// Relative speeds under 30 become 10 rather than 0, so slow grazes still deal a little
		// damage, and this floored value can never pass the sticky test below.
		if (relSpeed < 30) relSpeed = 10;
		
		// Example: relative speed 50, glance1 0.08, frame 0.016, masses 100 and 300 give 50 * 0.08
		// * 0.016 * 400 = 25.6 damage for each side.
		float dmgA = relSpeed * Math.max(Math.max(glance1, glance2), 0) * unitScale * frameInterval * (massInit1 + massInit2);
		// A negative glance means that entity's velocity points away from the contact point. With
		// masses 100 and 300, f1 is 0.25 and f2 is 0.75, so velocities (100,0) and (0,0) both
		// become (25,0).
		if ((glance1 < 0 || glance2 < 0) && relSpeed > 30) {
			// inelastic, "sticky" collision - neither object really gets bounced
			float f1 = massInit1 / (massInit1 + massInit2);
			float f2 = massInit2 / (massInit2 + massInit1);
			
			float newVelX = e1.getVelocity().x * f1 + e2.getVelocity().x * f2; 
			float newVelY = e1.getVelocity().y * f1 + e2.getVelocity().y * f2; 
			
			// e1 steps back and e2 steps forward by half a frame of relative motion, which
			// reverses their separation change for one full frame.
			e1.getLocation().x -= relMov.x * frameInterval * 0.5f;
			e1.getLocation().y -= relMov.y * frameInterval * 0.5f;
			e1.getVelocity().set(newVelX, newVelY);
			
			e2.getLocation().x += relMov.x * frameInterval * 0.5f;
			e2.getLocation().y += relMov.y * frameInterval * 0.5f;
			e2.getVelocity().set(newVelX, newVelY);
		}
		
		
		// Clamping happens after the sticky test, so a receding entity adds no push; a shield
		// doubles that entity's glance.
		if (glance1 < 0) glance1 = 0;
		if (glance2 < 0) glance2 = 0;
		if (shield1) glance1 *= 2f;
		if (shield2) glance2 *= 2f;
		
		Vector2f reverse1 = centrip1.negate(new Vector2f());
		Vector2f reverse2 = centrip2.negate(new Vector2f());
		
		// Each approach speed is split by the partner's mass share. With masses 100 and 300, e1
		// gets 0.75 of it and e2 gets 0.25, so the lighter entity is pushed harder.
		float v1f = glance2 * speedB * massInit2 / (massInit1 + massInit2);
		float v2f = glance2 * speedB * massInit1 / (massInit1 + massInit2);
		
		float v1fa = glance1 * speedA * massInit2 / (massInit1 + massInit2);
		float v2fa = glance1 * speedA * massInit1 / (massInit1 + massInit2);
		
		boolean hushP1 = false;
		// A ring asteroid suppresses the damage dealt to the other entity, not the damage dealt to
		// itself.
		if (e1 instanceof Asteroid && ((Asteroid)e1).isFromRing()) {
			hushP1 = true;
		}
			      
		boolean hushP2 = false;
		if (e2 instanceof Asteroid && ((Asteroid)e2).isFromRing()) {
			hushP2 = true;
		}

		if (e1 instanceof DamageableEntity && !hushP2) {
			((DamageableEntity)e1).applyDamage(collision, new DamageImpl(dmgA, false, DamageType.KINETIC), shield1, frameInterval, null);
		}

		if (e2 instanceof DamageableEntity && !hushP1) {
			((DamageableEntity)e2).applyDamage(collision, new DamageImpl(dmgA, false, DamageType.KINETIC), shield2, frameInterval, null);
		}
		
		// These pushes are added on top of any velocity the sticky branch set, each along the
		// entity's own away-from-contact direction.
		e1.getVelocity().x += reverse1.x * v1f;
		e1.getVelocity().y += reverse1.y * v1f;
		
		e2.getVelocity().x += reverse2.x * v2f;
		e2.getVelocity().y += reverse2.y * v2f;
		
		e1.getVelocity().x += reverse1.x * v1fa;
		e1.getVelocity().y += reverse1.y * v1fa;
		
		e2.getVelocity().x += reverse2.x * v2fa;
		e2.getVelocity().y += reverse2.y * v2fa;
	}

}
