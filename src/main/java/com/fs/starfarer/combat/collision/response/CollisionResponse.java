/*
 * Resolves contacts between pairs of collidable entities by applying an impulse that changes
 * linear and angular velocity, turning the resulting relative speed into collision damage split by
 * mass, and pushing the bodies apart while they overlap. Contacts are kept as unordered pairs in a
 * map. handleCollision creates or refreshes a pair and applies impulse and damage only when the
 * pair is new. advance drops pairs that were not touched since the previous advance or that have
 * lasted 0.25 seconds or more, so continued contact triggers the impulse again. A ship fitted as a
 * station module is treated as its parent station for mass, velocity, location, facing and spin.
 * The static estimate methods reuse the same impulse maths with a temporary virtual body of given
 * mass and velocity.
 */
package com.fs.starfarer.combat.collision.response;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.DamageableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.ImpactEffects;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.collision.BoundsShape;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionHandler;
import com.fs.starfarer.combat.collision.ShipMass;
import com.fs.starfarer.combat.systems.ShieldSystem;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class CollisionResponse implements CollisionHandler {
	
	/**
	 * Acceleration per second used by separateEntities; times dt it gives the velocity change per
	 * call, e.g. 900 × 0.1 = 90, split between the two bodies.
	 */
	private static final float STIFFNESS = 900f;
	private static final float DAMPING = 0.001f;
	/**
	 * Limit on the separating speed from measureApproach; above it the bodies already move apart
	 * fast enough and no push is applied.
	 */
	private static final float MAX_SEPARATION = 50f;
	
	private Set<CollidableEntity> touchedCollidables = new HashSet<CollidableEntity>();
	
	/**
	 * Unordered contact between two entities. One instance is both key and value in pairs, so a
	 * lookup with a fresh temporary pair returns the stored object, which is then mutated.
	 */
	private static class CollisionPair {
		public CollidableEntity first;
		public CollidableEntity second;
		/**
		 * Sum of dt over every handleCollision call for this pair; advance discards the pair once
		 * it reaches 0.25.
		 */
		public float accumulatedTime = 0f;
		/**
		 * True only on the call that created the pair, which is the only call that applies impulse
		 * and damage.
		 */
		public boolean newContact = true;
		/**
		 * Set by each handleCollision and cleared by advance; a pair not touched between two
		 * advance calls is dropped.
		 */
		public boolean touched = false;
		/**
		 * Last contact point seen, reused by applyContactMotion; null until handleCollision stores
		 * one.
		 */
		public Vector2f contactPoint = null;
		
		public CollisionPair(CollidableEntity first, CollidableEntity second) {
			super();
			this.first = first;
			this.second = second;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// symmetric, so that (a, b) and (b, a) hash alike
			result = prime * result + ((first == null) ? 0 : first.hashCode())
					+ ((second == null) ? 0 : second.hashCode());
			return result;
		}

		/**
		 * Compares the entities by identity in either order, matching the symmetric hash, so (a,
		 * b) and (b, a) are the same key.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CollisionPair other = (CollisionPair) obj;
			if (first == other.first && second == other.second) return true;
			if (first == other.second && second == other.first) return true;
			return false;
		}
	}
	
	private Map<CollisionPair, CollisionPair> pairs = new HashMap<CollisionPair, CollisionPair>();
	
	/**
	 * Collects first and removes after, so the key set is not changed while it is being iterated.
	 * A pair that is both untouched and expired is listed twice, and the second remove does
	 * nothing. Surviving pairs get touched cleared, so they must be touched again before the next
	 * advance.
	 */
	public void advance(float dt) {
		touchedCollidables.clear();
		
		List<CollisionPair> toClear = new ArrayList<CollisionPair>();
		for (CollisionPair pair : pairs.keySet()) {
			if (!pair.touched) toClear.add(pair);
			if (pair.accumulatedTime >= 0.25f) {
				toClear.add(pair);
			}
		}
		
		for (CollisionPair pair : toClear) {
			pairs.remove(pair);
		}
		
		for (Iterator<CollisionPair> iter = pairs.keySet().iterator();iter.hasNext();) {
			iter.next().touched = false;
		}
	}

	/**
	 * isCollision belongs to o1 and isCollision2 to o2. Each body's damage call gets its own flag
	 * and takes its damage type from the other body's flag. Arguments that are not
	 * CollidableEntity are ignored.
	 */
	public void handleCollision(Object o1, Object o2, Vector2f contactPoint, boolean isCollision, boolean isCollision2, float dt) {
		if (o1 instanceof CollidableEntity && o2 instanceof CollidableEntity) {
			CollidableEntity first = (CollidableEntity) o1;
			CollidableEntity second = (CollidableEntity) o2;
			
			float relVel = 0f; 
			CollisionPair pair = getOrCreatePair(first, second, dt);
			pair.contactPoint = contactPoint;
			
			// only apply the impulse on the first contact
			if (pair.newContact) {
				float m1 = CollisionResponse.getMass2(first);
				float m2 = CollisionResponse.getMass2(second);
				
				// Equals m1 + m2.
				float mass = Math.min(m1, m2) + Math.max(m1, m2);
				
				float strengthFactor = 0.001f;
				first.beforeCollidingWith(second);
				second.beforeCollidingWith(first);
				
				// Capped relative contact speed × total mass × 0.001, e.g. speed 200 with masses
				// 100 and 300 gives 200 × 400 × 0.001 = 80.
				relVel = CollisionResponse.resolveCollision(first, second, contactPoint) * mass * strengthFactor;
				
				// Each body takes the other's share of the mass, so the lighter one takes more:
				// with the numbers above the first gets 80 × 300/400 = 60 and the second 80 ×
				// 100/400 = 20.
				float vel1 = relVel, vel2 = relVel;
				vel1 *= m2 / (m1 + m2);
				vel2 *= m1 / (m1 + m2);
				
				// asteroids from rings don't do any collision dmg
				boolean firstIsRingAsteroid = first instanceof Asteroid && ((Asteroid)first).isFromRing();
				boolean secondIsRingAsteroid = second instanceof Asteroid && ((Asteroid)second).isFromRing();
				
				// Missile contacts deal no collision damage here, although the impulse above has
				// already been applied.
				if (first instanceof Missile || second instanceof Missile) {
					vel1 *= 0f;
					vel2 *= 0f;
				}
				
				// Damage to one body is skipped when the other is a ring asteroid.
				if (!secondIsRingAsteroid) applyCollisionDamage(first, vel1, contactPoint, isCollision, dt, second, isCollision2);
				if (!firstIsRingAsteroid) applyCollisionDamage(second, vel2, contactPoint, isCollision2, dt, first, isCollision);
				
				// Hooks and effects receive the whole relVel, not the per-body shares.
				first.afterCollidingWith(second, relVel);
				second.afterCollidingWith(first, relVel);
				
				ImpactEffects.playCollisionEffects(relVel, contactPoint, o1, o2, isCollision || isCollision2);
			}
			
			if (first instanceof Ship) {
				((Ship)first).setWasNudged(true);
			}
			if (second instanceof Ship) {
				((Ship)second).setWasNudged(true);
			}
			
			// Runs on every call, not only for new contacts, so overlapping bodies are pushed
			// apart on each frame they touch.
			separateEntities(first, second, dt);			
		}
	}
	
	/**
	 * The amount is this body's share of relVel; the type is ENERGY when the other body's flag is
	 * set and KINETIC otherwise. Bodies that are not DamageableEntity take nothing.
	 */
	private void applyCollisionDamage(CollidableEntity collidable, float vel1, Vector2f contactPoint, boolean isCollision, float dt, CollidableEntity other, boolean isCollision2) {
		if (collidable instanceof DamageableEntity) {
			((DamageableEntity)collidable).applyDamage(contactPoint, 
					new DamageImpl(vel1, false, isCollision2? DamageType.ENERGY : DamageType.KINETIC), 
					isCollision, dt,
					other);
		}
	}
	
	/**
	 * Linear scan over all pairs; a pair stays in the map until advance drops it.
	 */
	public boolean isInContact(CollidableEntity entity) {
		for (Iterator<CollisionPair> iter = pairs.keySet().iterator();iter.hasNext();) {
			CollisionPair pair = iter.next();
			if (pair.first == entity || pair.second == entity) return true;
		}
		return false;
	}

	
	/**
	 * The lookup key is a temporary pair, which the symmetric equals matches in either order; if
	 * no match exists, the temporary becomes the stored pair. newContact is rewritten on every
	 * call, so it is true only on the call that created the pair.
	 */
	private CollisionPair getOrCreatePair(CollidableEntity e1, CollidableEntity e2, float dt) {
		boolean newOne = false;
		CollisionPair temp = new CollisionPair(e1, e2);
		CollisionPair pair;
		if (pairs.containsKey(temp)) {
			pair = pairs.get(temp);
		} else {
			newOne = true;
			pairs.put(temp, temp);
			pair = temp;
		}
		pair.touched = true;
		pair.accumulatedTime += dt;
		pair.newContact = newOne;
		
		return pair;
	}
	

	/**
	 * Pushes the bodies apart along the line between their centres by STIFFNESS × dt, split
	 * inversely to mass. With dt 0.1 and masses 100 and 300, the first loses 67.5 along that line
	 * and the second gains 22.5. A station module's push goes to its parent station.
	 */
	public static void separateEntities(CollidableEntity first, CollidableEntity second, float dt) {
		float approach = measureApproach(first, second, dt);
		if (approach > MAX_SEPARATION) return;
		
		float m1 = getMass2(first);
		float m2 = getMass2(second);
		
		Vector2f sep = Vector2f.sub(getLocation3(second), getLocation3(first), new Vector2f());
		Utils.normalise(sep);
		
		float multF = m2 / (m1 + m2);
		float multS = m1 / (m1 + m2);
		
		float accel = STIFFNESS * dt;
		
		Vector2f vel1 = getVelocity2(first);
		Vector2f vel2 = getVelocity2(second);
		
		vel1.x -= (sep.x * multF * accel);
		vel1.y -= (sep.y * multF * accel);
		
		vel2.x += (sep.x * multS * accel);
		vel2.y += (sep.y * multS * accel);
	}
	/**
	 * Moves both positions one dt ahead and returns how fast the centre distance grows, clamped at
	 * zero, so bodies that approach or rest give 0. E.g. distance 100 growing to 106 over dt 0.1
	 * gives 60.
	 */
	private static float measureApproach(CollidableEntity first, CollidableEntity second, float dt) {
		Vector2f vel1 = getVelocity2(first);
		Vector2f vel2 = getVelocity2(second);
		
		Vector2f from = new Vector2f(getLocation3(first));
		Vector2f to = new Vector2f(getLocation3(second));
		
		float dist = Utils.getDistance(from, to);
		from.x += vel1.x * dt;
		from.y += vel1.y * dt;
		
		to.x += vel2.x * dt;
		to.y += vel2.y * dt;
		
		float dist2 = Utils.getDistance(from, to);
		float approach = dist2 - dist;
		float speed = Math.max(0, approach / dt);
		return speed;
	}
	
	
	
	/**
	 * For each stored pair that includes one and has a contact point, applies the impulse again.
	 * It then moves the other body by its velocity, capped at 600, and turns it by its spin over
	 * dt. Facing is written through setFacing2, so for a station module the parent station turns.
	 */
	public void applyContactMotion(CollidableEntity one, float dt) {
		for (Iterator<CollisionPair> iter = pairs.keySet().iterator();iter.hasNext();) {
			CollisionPair pair = iter.next();
			if (pair.first == one || pair.second == one) {
				Vector2f contactPoint = pair.contactPoint;
				if (contactPoint != null) {
					resolveCollision(pair.first, pair.second, contactPoint);
					
					CollidableEntity two = pair.first;
					if (one == pair.first) two = pair.second;
					
					Vector2f velocity2 = getVelocity2(two);
					float speed = velocity2.length();
					if (speed >= 600) {
						// Shrinks the velocity vector to length 600 and keeps its direction.
						velocity2.scale(600/speed);
					}
					
					Vector2f location = getLocation3(two);
					location.x += velocity2.x * dt;
					location.y += velocity2.y * dt;
					
					float rotation = getAngularVelocity2(two);
					rotation = rotation * dt;
					setFacing2(two, getFacing2(two) + rotation);
				}
			}
		}
	}

	/**
	 * Each helper below redirects to the parent station when the entity is a ship with both a
	 * station slot and a parent station.
	 */
	public static void setAngularVelocity2(CollidableEntity entity, float vel) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			((Ship)entity).getParentStation().setAngularVelocity(vel);
			return;
		}
		entity.setAngularVelocity(vel);
	}
	
	public static void setFacing2(CollidableEntity entity, float facing) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			((Ship)entity).getParentStation().setFacing(facing);
			return;
		}
		entity.setFacing(facing);
	}
	
	/**
	 * Ships use getMassWithModules, so attached modules count; other entities use their own mass.
	 */
	public static float getMass2(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return ((Ship)entity).getParentStation().getMassWithModules();
		}
		if (entity instanceof Ship) {
			return ((Ship)entity).getMassWithModules();
		}
		return entity.getMass();
	}

	public static float getAngularVelocity2(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return ((Ship)entity).getParentStation().getAngularVelocity();
		}
		return entity.getAngularVelocity();
	}

	public static float getFacing2(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return ((Ship)entity).getParentStation().getFacing();
		}
		return entity.getFacing();
	}


	public static Vector2f getVelocity2(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return ((Ship)entity).getParentStation().getVelocity();
		}
		return entity.getVelocity();
	}
	
	public static Vector2f getLocation3(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return ((Ship)entity).getParentStation().getLocation();
		}
		return entity.getLocation();
	}
	
	/**
	 * For a module, the larger of the station's radius and the module's reach from the station
	 * centre. E.g. a module 300 from the centre with radius 100 on a station of radius 350 gives
	 * 400.
	 */
	public static float getCollisionRadius2(CollidableEntity entity) {
		if (entity instanceof Ship && ((Ship)entity).getStationSlot() != null && ((Ship)entity).getParentStation() != null) {
			return Math.max(
					Utils.getDistance(((Ship)entity).getParentStation().getLocation(), entity.getLocation()) + entity.getCollisionRadius(),
					((Ship)entity).getParentStation().getCollisionRadius()); 
		}
		return entity.getCollisionRadius();
	}
	
	/**
	 * Applies a collision impulse to both entities and returns the relative speed
	 * at the contact point, capped at 600.
	 */
	public static float resolveCollision(CollidableEntity first, CollidableEntity second, Vector2f contactPoint) {
		// Relative velocity at the contact point, spin included; its direction serves as the
		// impulse normal instead of a surface normal.
		Vector2f contactMinusSecondLocation = getRelativeContactVelocity(first, second, contactPoint);
		
		Vector2f normal = new Vector2f(contactMinusSecondLocation);
		Utils.normalise(normal);
		float inertiaOfFirst = getRotationalInertia(first);
		float inertiaOfSecond = getRotationalInertia(second);
		
		// Zero inertia or mass would divide by zero below, so no impulse is applied and 0 is
		// returned.
		if (inertiaOfFirst <= 0 || inertiaOfSecond <= 0) return 0f;
		
		Vector2f rPA = Vector2f.sub(contactPoint, getLocation3(first), new Vector2f());
		Vector2f rPB = Vector2f.sub(contactPoint, getLocation3(second), new Vector2f());
		
		float massA = getMass2(first);
		float massB = getMass2(second);
		if (massA <= 0 || massB <= 0) return 0f;
		
		float crossA = crossLength(rPA, normal) / inertiaOfFirst;
		float crossB = crossLength(rPB, normal) / inertiaOfSecond;

		// No impulse when the relative velocity is near zero and neither lever arm gives a
		// positive term.
		if (crossA <= 0 && crossB <= 0 && normal.lengthSquared() <= 0.1f) {
			return 0f;
		}
		
		// Restitution of 1 gives a fully elastic response. j divides the normal relative speed by
		// the effective mass; crossA × inertia × crossA equals cross² / inertia.
		float e = 1;
		float j = (e * Vector2f.dot(contactMinusSecondLocation, normal)) /
							(((1/massA + 1/massB) * Vector2f.dot(normal, normal)) + 
							(crossA * inertiaOfFirst * crossA) +
							(crossB * inertiaOfSecond * crossB));
		
		Vector2f velsA = getVelocity2(first);
		Vector2f velsB = getVelocity2(second);
		
		velsA.x -= (j/massA) * normal.x;
		velsA.y -= (j/massA) * normal.y;
		
		velsB.x += (j/massB) * normal.x;
		velsB.y += (j/massB) * normal.y;
		
		// Angular velocities are held in degrees per second; they are converted to radians for the
		// impulse and back afterwards.
		float angleA = (float) Math.toRadians(getAngularVelocity2(first));
		float angleB = (float) Math.toRadians(getAngularVelocity2(second));
				
		angleA = angleA - (j * crossA);
		angleB = angleB + (j * crossB);
		
		setAngularVelocity2(first, (float) Math.toDegrees(angleA));
		setAngularVelocity2(second, (float) Math.toDegrees(angleB));
		
		// Returns the relative speed from before the impulse, capped at 600.
		return Math.min(contactMinusSecondLocation.length(), 600f);
	}
	
	/**
	 * m·r²/4; e.g. mass 100 and radius 20 give 10000.
	 */
	private static float getRotationalInertia(CollidableEntity e) {
		float radius = getCollisionRadius2(e);
		return getMass2(e) * radius * radius / 4f;
	}
	
	/**
	 * Signed 2D cross product |a||b|·sin(angle from a to b), using Utils.getAngle in degrees.
	 */
	private static float crossLength(Vector2f rPA, Vector2f normal) {
		float angle1 = Utils.getAngle(rPA);
		float angle2 = Utils.getAngle(normal);
		float diff = angle2 - angle1;
		return rPA.length() * normal.length() * (float)Math.sin(Math.toRadians(diff));
	}
	/**
	 * Linear velocity of first minus that of second, plus the tangential spin velocity of first at
	 * the point, minus that of second.
	 */
	private static Vector2f getRelativeContactVelocity(CollidableEntity first, CollidableEntity second, Vector2f contactPoint) {
		Vector2f contactMinusSecondLocation = Vector2f.sub(getVelocity2(first), getVelocity2(second), new Vector2f());
		Vector2f.add(contactMinusSecondLocation, getRotationalVelocityAt(first, contactPoint), contactMinusSecondLocation);
		Vector2f.sub(contactMinusSecondLocation, getRotationalVelocityAt(second, contactPoint), contactMinusSecondLocation);
		// that's relative Vp
		return contactMinusSecondLocation;
	}

	
	/**
	 * Speed is distance × angular velocity in radians. It points along (-y, x), perpendicular to
	 * the radius, and is then scaled by 1.5.
	 */
	private static Vector2f getRotationalVelocityAt(CollidableEntity e, Vector2f contactPoint) {
		Vector2f contactMinusLocation = Vector2f.sub(contactPoint, getLocation3(e), new Vector2f());
		float distance = contactMinusLocation.length();
		Utils.normalise(contactMinusLocation);
		
		float speed = distance * (float) Math.toRadians(getAngularVelocity2(e));
		Vector2f result = new Vector2f(-contactMinusLocation.y, contactMinusLocation.x);
		result.scale(speed);
		result.scale(1.5f);
		return result;
	}
	
	/**
	 * The real projectile is the impacting body, so when the impulse is applied its own velocity
	 * changes as well.
	 */
	public static float estimateProjectileImpact(BallisticProjectile projectile, CollidableEntity other, Vector2f contactPoint) {
		return computeImpulseResponse(projectile, other, contactPoint, false);
	}
	
	/**
	 * Estimates the impact of a virtual body moving from rayOrigin towards contactPoint.
	 */
	public static float estimateRayImpact(Vector2f rayOrigin, float mass, CollidableEntity other, Vector2f contactPoint) {
		// Virtual body at rayOrigin, moving at speed 50 towards contactPoint.
		float distance = 50f;
		
		Vector2f vel = Vector2f.sub(contactPoint, rayOrigin, new Vector2f());
		Utils.normalise(vel);
		vel.scale(distance);
		CollidableEntity projectile = new VirtualCollidable(new Vector2f(rayOrigin), vel, mass);
		return computeImpulseResponse(projectile, other, contactPoint, false);
	}
	
	

	/**
	 * Estimates the impact of a virtual body moving with the given velocity into contactPoint.
	 */
	public static float estimateImpactAlong(Vector2f direction, float mass, CollidableEntity other, Vector2f contactPoint) {
		// The virtual body sits one unit before the contact point along direction and moves with a
		// copy of direction as its velocity.
		Vector2f loc = Vector2f.sub(contactPoint, Utils.normalise(new Vector2f(direction)), new Vector2f());
		CollidableEntity projectile = new VirtualCollidable(loc, new Vector2f(direction), mass);
		return computeImpulseResponse(projectile, other, contactPoint, false);
	}
	
	/**
	 * Applies the impact of a virtual body of mass m hitting other head-on at contactPoint.
	 */
	public static float estimateImpactFromMass(float m, CollidableEntity other, Vector2f contactPoint) {
		// The virtual body starts one unit from the contact point, on the side opposite the
		// target's motion, and moves at speed 50 against that motion. knockBack is forced on, so
		// the impulse applies whatever the settings.
		Vector2f vel = Utils.normalise(new Vector2f(getVelocity2(other)));
		vel.negate();
		Vector2f l = Vector2f.add(contactPoint, vel, new Vector2f());
		float distance = 50f;
		vel.scale(distance);
		CollidableEntity projectile = new VirtualCollidable(l, new Vector2f(vel), m);	
		return computeImpulseResponse(projectile, other, contactPoint, true);
	}
	


	/**
	 * Minimal body for estimates: radius 20 (inertia 100 × mass), zero spin and facing, and
	 * setters that do nothing except setMass. resolveCollision can change its velocity vector but
	 * not its rotation.
	 */
	private static class VirtualCollidable implements CollidableEntity {
		private Vector2f location;
		private float mass;
		private Vector2f velocity;
		
		
		public VirtualCollidable(Vector2f location, Vector2f velocity, float mass) {
			super();
			this.location = location;
			this.mass = mass;
			this.velocity = velocity;
		}

		public CollisionClass getCollisionClass() {
			return null;
		}

		public Vector2f getLocation() {
			return location;
		}

		public float getMass() {
			return mass;
		}

		public Vector2f getVelocity() {
			return velocity;
		}

		public void setCollisionClass(CollisionClass collisionClass) {}
		
		
		public void setMass(float m) {
			mass = m;
		}

		public BoundsShape getExactBounds() {
			return null;
		}
		
		public float getCollisionRadius() {
			return 20;
		}

		public void setCollisionRadius(float radius) {}

		public CollidableEntity getSource() {
			return null;
		}

		public ShieldSystem getShield() {
			return null;
		}

		public float getAngularVelocity() {
			return 0f;
		}

		public float getFacing() {
			return 0f;
		}

		public void setAngularVelocity(float a) {}

		public void setFacing(float facing) {}

		public boolean isExpired() {
			return false;
		}

		public boolean wasRemoved() {
			return false;
		}

		public void setImpactClass(ShipMass impactClass) {}

		public ShipMass getImpactClass() {
			return null;
		}

		public void setWasRemoved(boolean removed) {}

		public int getOwner() {
			return 0;
		}

		public void setOwner(int owner) {}

		public boolean isGhost() {
			return false;
		}

		public Object getAI() {
			return null;
		}

		public float getHitpoints() {
			return 1f;
		}

		public float getHullLevel() {
			return 0;
		}

		public float getMaxHitpoints() {
			return 1f;
		}

		

		public boolean canCauseInsideBoundsCollision() {
			return true;
		}

		public void afterCollidingWith(CollidableEntity other, float damage) {}
		public void beforeCollidingWith(CollidableEntity other) {}
		
	}

	
	/**
	 * Estimates the impact by resolving a collision between the projectile and the target.
	 */
	private static float computeImpulseResponse(CollidableEntity projectile, CollidableEntity target, Vector2f contactPoint, boolean knockBack) {
		// With impact physics off and no knock-back, nothing is applied and the uncapped relative
		// contact speed is returned.
		if (knockBack || StarfarerSettings.isImpactPhysicsEnabled()) {
			// Copied because resolveCollision changes the target's velocity vector.
			Vector2f prevVel2 = new Vector2f(CollisionResponse.getVelocity2(target));
			float collisionDamage = CollisionResponse.resolveCollision(projectile, target, contactPoint);
			
			// undo the change to the target's velocity if the impulse sped it up
			Vector2f afterVel2 = CollisionResponse.getVelocity2(target);
			// Only magnitudes are compared, so a deflection that does not speed the target up is
			// kept, and the spin change is never reverted.
			if (afterVel2.length() > prevVel2.length()) {
				afterVel2.set(prevVel2);
			}
			return collisionDamage;
		}
		
		return getRelativeContactVelocity(projectile, target, contactPoint).length();
	}
	
}
