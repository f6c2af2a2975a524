/*
 * Entities arrive each frame through addObstacle, avoid and addAvoidedShip into a pending set.
 * advance filters them by range and by predicted collision into threats. It then clears the
 * pending, ignored and immobile sets, so callers must hand everything in again before each
 * advance. updateAvoidance weights each threat's unit away direction by its urgency and sums them.
 * It also records the most urgent direction as the escape vector and the closest threat as the
 * nearest object. The heading getters combine that sum with the direction set through
 * setTargetDirection.
 */
package com.fs.starfarer.combat.ai.collisions;

import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * Predicts which of the entities handed in since the last advance the ship would hit within a
 * few seconds, and from those a vector to steer away along. The ship's wished direction is
 * bent by that vector into the primary heading; with no wish, the vector alone is the fallback.
 */
public class CollisionAnalysisModule {

	/**
	 * Seconds ahead a collision is looked for.
	 */
	public static final float LOOKAHEAD = 2f;

	private Ship ship;
	/**
	 * Because this is a set, an entity added through more than one method is checked only once, in
	 * order of first addition.
	 */
	private Set<CollidableEntity> pending = new LinkedHashSet<CollidableEntity>();
	private Set<CollidableEntity> ignored = new HashSet<CollidableEntity>();
	private Set<CollidableEntity> immobile = new HashSet<CollidableEntity>();
	private List<CollidableEntity> threats = new ArrayList<CollidableEntity>();
	/**
	 * Float.MAX_VALUE marks that no direction is wished; hasPrimaryHeading tests for it.
	 */
	private float targetDirection = Float.MAX_VALUE;
	/**
	 * Until setRange is called, no entity is dropped for distance.
	 */
	private float range = Float.MAX_VALUE;
	private Vector2f avoidance = null;
	private Vector2f escape = null;
	private CollidableEntity nearest = null;

	public CollisionAnalysisModule(Ship ship, Maneuver.ManeuverHost host) {
		this.ship = ship;
	}

	public void addNonCollidable(CollidableEntity entity) {
		ignored.add(entity);
	}

	/**
	 * The maneuver's own target: kept clear of like anything else.
	 */
	public void addObstacle(CollidableEntity entity) {
		pending.add(entity);
	}

	public void avoid(CollidableEntity entity) {
		pending.add(entity);
	}

	/**
	 * An immobile ship is predicted as standing still.
	 */
	public void addAvoidedShip(Ship other, boolean isImmobile) {
		pending.add(other);
		if (isImmobile) immobile.add(other);
	}

	public void setTargetDirection(float angle) {
		targetDirection = angle;
	}

	public void setRange(float range) {
		this.range = range;
	}

	/**
	 * Keeps the entities on a collision course, then forgets what was handed in.
	 */
	public void advance(float amount) {
		threats.clear();
		for (CollidableEntity entity : pending) {
			if (entity == ship || ignored.contains(entity) || entity.isExpired()) continue;
			// The distance compared with range is to the entity's edge, not its centre.
			if (Utils.getDistance(ship.getLocation(), entity.getLocation()) - entity.getCollisionRadius() > range) continue;
			if (getUrgency(entity, new Vector2f()) > 0) threats.add(entity);
		}
		pending.clear();
		ignored.clear();
		updateAvoidance();
		// immobile is cleared only after updateAvoidance, because getUrgency reads it there to
		// treat those ships as standing still.
		immobile.clear();
	}

	/**
	 * From 1, colliding now, down to 0, no collision within LOOKAHEAD; away is set to the unit
	 * direction from the entity to the ship at their closest approach.
	 */
	private float getUrgency(CollidableEntity entity, Vector2f away) {
		Vector2f pos = Utils.subtract(ship.getLocation(), entity.getLocation());
		Vector2f otherVel = immobile.contains(entity) ? new Vector2f() : entity.getVelocity();
		Vector2f vel = Utils.subtract(ship.getVelocity(), otherVel);
		float speedSq = vel.lengthSquared();
		// This is the time of closest approach on the relative path: minus the relative position
		// dotted with the relative velocity, over speed squared. With no relative motion, the
		// current separation is used.
		float time = speedSq > 0 ? -Vector2f.dot(pos, vel) / speedSq : 0f;
		time = Math.max(0f, Math.min(LOOKAHEAD, time));
		Vector2f closest = new Vector2f(pos.x + vel.x * time, pos.y + vel.y * time);
		// Example: radii 50 and 30 give a clearance of 50 + 30 + 25 + 20 = 125.
		float clearance = ship.getCollisionRadius() + entity.getCollisionRadius() + ship.getCollisionRadius() * 0.5f + 20f;
		if (closest.length() >= clearance) return 0f;
		if (closest.lengthSquared() > 0) {
			away.set(Utils.normalize(closest));
		} else {
			// When the closest point is exactly zero apart, the direction sideways to the relative
			// velocity is used instead.
			away.set(Utils.normalize(Utils.perpendicular(vel)));
		}
		// Half the weight is on how soon, half on how close. Example: closest approach at 1
		// second, 25 apart, with clearance 125, gives 0.25 + 0.4 = 0.65.
		return (1f - time / LOOKAHEAD) * 0.5f + 0.5f * (1f - closest.length() / clearance);
	}

	/**
	 * Recomputes the avoidance from the entities found by the last advance, at their positions now.
	 */
	public void updateAvoidance() {
		avoidance = null;
		escape = null;
		nearest = null;
		Vector2f sum = new Vector2f();
		float nearestDist = Float.MAX_VALUE;
		float mostUrgent = 0f;
		for (CollidableEntity entity : threats) {
			if (entity.isExpired()) continue;
			Vector2f away = new Vector2f();
			float urgency = getUrgency(entity, away);
			// Threats are re-evaluated at their current positions, and one no longer on a
			// collision course drops out.
			if (urgency <= 0) continue;
			sum.x += away.x * urgency;
			sum.y += away.y * urgency;
			if (urgency > mostUrgent) {
				mostUrgent = urgency;
				// escape refers to this entity's own away vector, which is a fresh object on each
				// pass of the loop.
				escape = away;
			}
			float dist = Utils.getDistance(ship.getLocation(), entity.getLocation());
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = entity;
			}
		}
		// Opposite away vectors can cancel to zero, leaving no avoidance even though threats
		// exist.
		if (sum.lengthSquared() > 0) avoidance = sum;
	}

	public boolean isAvoiding() {
		return avoidance != null;
	}

	public boolean hasPrimaryHeading() {
		return targetDirection != Float.MAX_VALUE;
	}

	/**
	 * The wished direction bent away from what the ship would hit.
	 */
	public float getPrimaryHeading() {
		if (avoidance == null) return targetDirection;
		Vector2f dir = Utils.getUnitVector(targetDirection);
		// The avoidance is doubled against a unit wish vector, so an avoidance longer than 0.5
		// outweighs the wish.
		dir.x += avoidance.x * 2f;
		dir.y += avoidance.y * 2f;
		return Utils.getAngle(dir);
	}

	public boolean hasFallbackHeading() {
		return avoidance != null;
	}

	public float getFallbackHeading() {
		return Utils.getAngle(avoidance);
	}

	/**
	 * Null while nothing is on a collision course.
	 */
	public Vector2f getAvoidanceVector() {
		return avoidance;
	}

	/**
	 * Unit direction away from the most urgent collision; null with none.
	 */
	public Vector2f getEscapeVector() {
		return escape;
	}

	public CollidableEntity getNearestObject() {
		return nearest;
	}
}
