/*
 * Once per frame, advance ticks every handler and gathers the entities able to collide. It pairs
 * nearby ones through a CollisionGrid rebuilt around them, and passes each touching pair, with a
 * contact point and shield flags, to the handler the rule table maps their classes and sides to.
 * Beams are then traced against the same entities. The rule table is filled once in the
 * constructor, keyed by CollisionType. A handler may expire an entity mid-pass, and later pairs
 * skip it.
 */
package com.fs.starfarer.combat.collision;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.collision.CollisionType.Relation;
import com.fs.starfarer.combat.collision.response.BounceCollisionHandler;
import com.fs.starfarer.combat.collision.response.CollisionResponse;
import com.fs.starfarer.combat.collision.response.DamageCollisionHandler;
import com.fs.starfarer.combat.collision.response.DamageCollisionHandler2;
import com.fs.starfarer.combat.collision.response.MergeCollisionHandler;
import com.fs.starfarer.combat.entities.BeamEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.ShieldSystem;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.GeometryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Finds what touches what in the battle each frame and hands each contact to the handler its
 * pair of collision classes (and sides) calls for: ships bump each other and asteroids
 * (CollisionResponse), asteroids bounce off each other (BounceCollisionHandler), fighters keep
 * apart (MergeCollisionHandler), shots, missiles and blasts deal damage (DamageCollisionHandler), beams are cut at the first thing they reach and
 * burn it (DamageCollisionHandler2). A raised shield that covers the contact takes the hit.
 */
public class CollisionChecker {

	public static final float GRID_CELL_SIZE = 500f;

	private CombatEngine engine;
	private CollisionResponse physical = new CollisionResponse();
	private BounceCollisionHandler bounce = new BounceCollisionHandler();
	private MergeCollisionHandler merge = new MergeCollisionHandler();
	private DamageCollisionHandler damage = new DamageCollisionHandler();
	private DamageCollisionHandler2 beams = new DamageCollisionHandler2();
	/**
	 * Filled only by the constructor; a pair with no entry passes through each other.
	 */
	private Map<CollisionType, CollisionHandler> rules = new HashMap<CollisionType, CollisionHandler>();

	public CollisionChecker(CombatEngine engine) {
		this.engine = engine;
		CollisionClass[] targets = {CollisionClass.SHIP, CollisionClass.FIGHTER, CollisionClass.ASTEROID,
				CollisionClass.MISSILE_FF, CollisionClass.MISSILE_NO_FF};
		rule(physical, Relation.ANY, CollisionClass.SHIP, CollisionClass.SHIP);
		rule(physical, Relation.ANY, CollisionClass.SHIP, CollisionClass.ASTEROID);
		rule(bounce, Relation.ANY, CollisionClass.ASTEROID, CollisionClass.ASTEROID);
		rule(merge, Relation.ANY, CollisionClass.FIGHTER, CollisionClass.FIGHTER);
		// The friendly-fire classes (PROJECTILE_FF, MISSILE_FF, STAR, RAY) strike every target
		// from either side.
		for (CollisionClass t : targets) {
			rule(damage, Relation.ANY, CollisionClass.PROJECTILE_FF, t);
			rule(damage, Relation.ANY, CollisionClass.MISSILE_FF, t);
			rule(damage, Relation.ANY, CollisionClass.STAR, t);
			rule(beams, Relation.ANY, CollisionClass.RAY, t);
			boolean asteroid = t == CollisionClass.ASTEROID;
			// The no-friendly-fire and fighter classes strike only enemies, except asteroids,
			// which they strike from any side.
			Relation noFF = asteroid ? Relation.ANY : Relation.ENEMY;
			rule(damage, noFF, CollisionClass.PROJECTILE_NO_FF, t);
			rule(damage, noFF, CollisionClass.PROJECTILE_FIGHTER, t);
			// A MISSILE_NO_FF never strikes a MISSILE_FF.
			if (t != CollisionClass.MISSILE_FF) rule(damage, noFF, CollisionClass.MISSILE_NO_FF, t);
			rule(beams, noFF, CollisionClass.RAY_FIGHTER, t);
			// HITS_SHIPS_AND_ASTEROIDS passes missiles by.
			if (t == CollisionClass.SHIP || t == CollisionClass.FIGHTER || asteroid) {
				rule(damage, Relation.ANY, CollisionClass.HITS_SHIPS_AND_ASTEROIDS, t);
			}
		}
	}

	private void rule(CollisionHandler handler, Relation relation, CollisionClass a, CollisionClass b) {
		rules.put(new CollisionType(a, b, relation), handler);
	}

	/** The handler for two classes from the same side or not, or null when they pass each other. */
	public CollisionHandler getHandler(CollisionClass a, CollisionClass b, boolean sameSide) {
		// Lookups ask only with FRIENDLY or ENEMY. A rule stored under ANY is found through how
		// CollisionType compares relations, and whether the two classes may come in either order
		// also rests on CollisionType.
		return rules.get(new CollisionType(a, b, sameSide ? Relation.FRIENDLY : Relation.ENEMY));
	}

	/** The bumping of bodies, which other handlers hand harmless contacts to. */
	public CollisionHandler getCollisionHandler() {
		return physical;
	}

	public void advance(float amount) {
		// Handlers advance before this frame's contacts are handed to them.
		physical.advance(amount);
		bounce.advance(amount);
		merge.advance(amount);
		damage.advance(amount);
		beams.advance(amount);
		// Built fresh each frame; beams are traced against this same filtered list.
		List<CollidableEntity> entities = new ArrayList<CollidableEntity>();
		for (CollidableEntity e : engine.getObjects().getList(CollidableEntity.class)) {
			if (takesPart(e)) entities.add(e);
		}
		checkContacts(entities, amount);
		for (BeamEntity beam : engine.getObjects().getList(BeamEntity.class)) {
			checkBeam(beam, entities, amount);
		}
	}

	private static boolean takesPart(CollidableEntity e) {
		if (e.getCollisionClass() == null || e.getCollisionClass() == CollisionClass.NONE) return false;
		// Expired and ghost entities, and phased ships, are left out of both contacts and beam
		// hits.
		if (e.isExpired() || e.isGhost()) return false;
		return !(e instanceof Ship && ((Ship) e).isPhased());
	}

	private void checkContacts(List<CollidableEntity> entities, float amount) {
		if (entities.isEmpty()) return;
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		// Identity-keyed list positions, used below so each pair is handled once, with the earlier
		// entity as a.
		Map<CollidableEntity, Integer> order = new IdentityHashMap<CollidableEntity, Integer>();
		for (CollidableEntity e : entities) {
			order.put(e, order.size());
			minX = Math.min(minX, e.getLocation().x);
			maxX = Math.max(maxX, e.getLocation().x);
			minY = Math.min(minY, e.getLocation().y);
			maxY = Math.max(maxY, e.getLocation().y);
		}
		// The bounds come from centres only; the two-cell margin leaves room for reach beyond the
		// outermost centres.
		float margin = GRID_CELL_SIZE * 2;
		CollisionGrid grid = new CollisionGrid(minX - margin, maxX + margin, minY - margin, maxY + margin, GRID_CELL_SIZE);
		for (CollidableEntity e : entities) {
			// Registered by a square twice its reach, so a fast body is found by anything its path
			// this frame could meet.
			float size = getReach(e, amount) * 2f;
			grid.addObject(e, e.getLocation(), size, size);
		}
		for (CollidableEntity a : entities) {
			float size = getReach(a, amount) * 2f;
			for (Iterator<Object> iter = grid.getCheckIterator(a.getLocation(), size, size); iter.hasNext();) {
				CollidableEntity b = (CollidableEntity) iter.next();
				// Skips self and the mirror pair. The expiry checks matter because a handler
				// earlier in this loop can expire either entity, as a BallisticProjectile does on
				// its first hit, so a spent shot can't strike a second target this frame.
				if (order.get(b) <= order.get(a) || a.isExpired() || b.isExpired()) continue;
				// Equal owners count as the same side.
				CollisionHandler handler = getHandler(a.getCollisionClass(), b.getCollisionClass(), a.getOwner() == b.getOwner());
				if (handler == null) continue;
				Contact contact = findContact(a, b, amount);
				if (contact == null) continue;
				handler.handleCollision(a, b, contact.point, contact.shieldA, contact.shieldB, amount);
			}
		}
	}

	/** How far from its centre an entity can touch something this frame: its radius plus its travel. */
	private static float getReach(CollidableEntity e, float amount) {
		// Example: radius 10 moving 600 per second over 0.016 s reaches 10 + 9.6 = 19.6, so it is
		// registered as a 39.2 square.
		return e.getCollisionRadius() + e.getVelocity().length() * amount;
	}

	/** Where two entities touch this frame, or null. */
	static class Contact {
		/**
		 * The contact point in world space; shieldA or shieldB says whose shield takes it.
		 */
		Vector2f point;
		boolean shieldA, shieldB;
	}

	/**
	 * The circles must meet (a fast small body is swept along its last frame's path). A raised
	 * shield that covers the other body takes the contact on its rim; otherwise exact bounds, where
	 * there are any, must be crossed.
	 */
	static Contact findContact(CollidableEntity a, CollidableEntity b, float amount) {
		float dist = Utils.getDistance(a.getLocation(), b.getLocation());
		float radii = a.getCollisionRadius() + b.getCollisionRadius();
		Vector2f probeA = new Vector2f(a.getLocation());
		Vector2f probeB = new Vector2f(b.getLocation());
		if (dist > radii) {
			// a's path is swept first. Only if it misses is b's path swept, and then the probe
			// moved is b's.
			Vector2f hit = sweep(a, b, amount);
			if (hit != null) {
				probeA = hit;
			} else {
				hit = sweep(b, a, amount);
				if (hit == null) return null;
				probeB = hit;
			}
		}
		Contact contact = new Contact();
		// b's shield is checked first, so when both shields cover the contact, b's takes it.
		Vector2f onB = shieldContact(b, probeA);
		if (onB != null) {
			contact.shieldB = true;
			contact.point = onB;
			return contact;
		}
		Vector2f onA = shieldContact(a, probeB);
		if (onA != null) {
			contact.shieldA = true;
			contact.point = onA;
			return contact;
		}
		// With no shield in the way, the hulls themselves must meet.
		contact.point = boundsContact(a, b, probeA, probeB, amount);
		return contact.point == null ? null : contact;
	}

	/** Where the path mover took this frame first reaches the other's circle, or null. */
	private static Vector2f sweep(CollidableEntity mover, CollidableEntity other, float amount) {
		Vector2f vel = mover.getVelocity();
		// A still body has no path to sweep.
		if (vel.lengthSquared() == 0) return null;
		// Where the mover was a frame ago, at its current velocity.
		Vector2f prev = new Vector2f(mover.getLocation().x - vel.x * amount, mover.getLocation().y - vel.y * amount);
		// The circle's radius is the two radii summed, so the result is the mover's centre at
		// first touch.
		return GeometryUtil.getLineCircleIntersection(prev, mover.getLocation(), other.getLocation(),
				other.getCollisionRadius() + mover.getCollisionRadius());
	}

	/** The point on e's shield rim toward the probe, when the shield is up there and reaches it. */
	private static Vector2f shieldContact(CollidableEntity e, Vector2f probe) {
		ShieldSystem shield = e.getShield();
		if (shield == null || !shield.isOn()) return null;
		Vector2f center = shield.getLocation();
		// The extra 1 unit accepts a probe sitting on the rim; the shield's arc must also cover
		// that bearing.
		if (Utils.getDistance(center, probe) > shield.getRadius() + 1f || !shield.isWithinArc(probe)) return null;
		Vector2f dir = Utils.getUnitVector(Utils.getAngle(center, probe));
		// Example: a probe at (50, 0) near a radius-100 shield centred at the origin gives (100,
		// 0).
		return new Vector2f(center.x + dir.x * shield.getRadius(), center.y + dir.y * shield.getRadius());
	}

	/**
	 * With exact bounds, where a's path (or a itself) crosses b's outline or the other way round;
	 * without them, the point on b's circle toward a.
	 */
	private static Vector2f boundsContact(CollidableEntity a, CollidableEntity b, Vector2f probeA, Vector2f probeB, float amount) {
		BoundsShape ba = a.getExactBounds(), bb = b.getExactBounds();
		if (bb != null) {
			// Placed for b's current location and facing before any test reads its world points.
			bb.update(b.getLocation(), b.getFacing());
			Vector2f hit = crossing(bb, a, probeA, amount);
			if (hit != null) return hit;
			// b has an outline that a did not cross, and a has none of its own, so there is no
			// contact even though the circles meet.
			if (ba == null) return null;
		}
		if (ba != null) {
			ba.update(a.getLocation(), a.getFacing());
			Vector2f hit = crossing(ba, b, probeB, amount);
			if (hit != null) return hit;
			if (bb != null) {
				// Neither path crosses an outline, yet the hulls may overlap; any corner of one
				// inside the other counts.
				for (Vector2f p : ba.getWorldPoints()) {
					if (bb.isPointInside(p)) return new Vector2f(p);
				}
				for (Vector2f p : bb.getWorldPoints()) {
					if (ba.isPointInside(p)) return new Vector2f(p);
				}
			}
			return null;
		}
		Vector2f dir = Utils.getUnitVector(Utils.getAngle(b.getLocation(), probeA));
		// Clamped so a probe inside b's circle gives the probe itself, while one outside gives the
		// rim point toward it.
		float r = Math.min(b.getCollisionRadius(), Utils.getDistance(b.getLocation(), probeA));
		return new Vector2f(b.getLocation().x + dir.x * r, b.getLocation().y + dir.y * r);
	}

	/** Where other's probe point or last path, or the line toward the outline's centre, crosses it. */
	private static Vector2f crossing(BoundsShape bounds, CollidableEntity other, Vector2f probe, float amount) {
		// Already inside: go back along the last frame's path to where it entered. If that path
		// never crossed the outline, the probe itself is used.
		if (bounds.isPointInside(probe)) {
			Vector2f prev = new Vector2f(probe.x - other.getVelocity().x * amount, probe.y - other.getVelocity().y * amount);
			Vector2f hit = bounds.getFirstIntersection(prev, probe);
			return hit != null ? hit : new Vector2f(probe);
		}
		// Outside now: the path may still have crossed the outline during the frame.
		Vector2f prev = new Vector2f(probe.x - other.getVelocity().x * amount, probe.y - other.getVelocity().y * amount);
		return bounds.getFirstIntersection(prev, probe);
	}

	/**
	 * Cuts the beam at the first thing it reaches that its class hits, and burns it; classes the
	 * beam pierces are burnt on the way without stopping it.
	 */
	private void checkBeam(BeamEntity beam, List<CollidableEntity> entities, float amount) {
		Vector2f from = beam.getFrom();
		Vector2f to = beam.getTo();
		CollidableEntity nearest = null;
		Vector2f nearestPoint = null;
		boolean nearestShield = false;
		float nearestDist = Float.MAX_VALUE;
		List<Object[]> pierced = new ArrayList<Object[]>();
		for (CollidableEntity e : entities) {
			// A beam never strikes the ship it comes from.
			if (e == beam.getSource()) continue;
			CollisionHandler handler = getHandler(beam.getCollisionClass(), e.getCollisionClass(), beam.getOwner() == e.getOwner());
			if (handler == null) continue;
			Vector2f closest = GeometryUtil.projectPoint(from, to, e.getLocation());
			// Quick cut: the entity's centre must lie within its radius of the point GeometryUtil
			// projects onto the beam.
			if (Utils.getDistance(closest, e.getLocation()) > e.getCollisionRadius()) continue;
			boolean shieldHit = false;
			Vector2f point = null;
			ShieldSystem shield = e.getShield();
			if (shield != null && shield.isOn()) {
				point = GeometryUtil.getLineCircleIntersection(from, to, shield.getLocation(), shield.getRadius());
				// A crossing outside the shield's arc is dropped, and the hull or circle is tested
				// instead.
				shieldHit = point != null && shield.isWithinArc(point);
				if (!shieldHit) point = null;
			}
			if (point == null && e.getExactBounds() != null) {
				e.getExactBounds().update(e.getLocation(), e.getFacing());
				point = e.getExactBounds().getFirstIntersection(from, to);
			} else if (point == null) {
				point = GeometryUtil.getLineCircleIntersection(from, to, e.getLocation(), e.getCollisionRadius());
			}
			if (point == null) continue;
			float d = Utils.getDistance(from, point);
			// Pierced entities don't compete for nearest; their distance is kept for the check
			// below.
			if (beam.pierces(e.getCollisionClass())) {
				pierced.add(new Object[] {e, point, shieldHit, d});
			} else if (d < nearestDist) {
				nearestDist = d;
				nearest = e;
				nearestPoint = point;
				nearestShield = shieldHit;
			}
		}
		for (Object[] p : pierced) {
			// Only pierced entities before the stopping point are burnt; with nothing stopping the
			// beam, all of them are.
			if ((Float) p[3] < nearestDist) {
				beams.handleCollision(beam, p[0], (Vector2f) p[1], false, (Boolean) p[2], amount);
			}
		}
		if (nearest == null) return;
		// Writes the hit point into the end vector getTo returned; wasShortened is then told the
		// cut and the entity.
		to.set(nearestPoint);
		beam.wasShortened(from, nearestPoint, nearest);
		// The shield flag goes in the struck entity's place; the beam's own flag is always false.
		beams.handleCollision(beam, nearest, nearestPoint, false, nearestShield, amount);
	}
}
