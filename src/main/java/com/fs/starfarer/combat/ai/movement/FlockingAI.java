/*
 * Runs maneuvers one at a time in first-in, first-out order, giving each a fixed time budget.
 * Waiting maneuvers sit in entries, and the running one is held in current after it has been
 * removed from that list. advance promotes the next entry when needed, steps the current maneuver
 * and drops it once its time has run out. When a StrafeTargetManeuverV2, NewManeuver or
 * AttackRunManeuver ends this way, advance sets the ship's MANEUVER_TARGET flag for one unit of
 * time, tagged with that maneuver's target.
 */
package com.fs.starfarer.combat.ai.movement;

import com.fs.starfarer.combat.ai.collisions.CollisionAnalysisModule;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class FlockingAI {

	private Ship ship;
	private CollisionAnalysisModule collisionModule;
	private EngineAI engineAI;
	/**
	 * Upper bound on the speed fraction that steer sends to the engine; the default of 1 adds
	 * nothing beyond steer's own 0..1 clamp.
	 */
	private float maxSpeedFraction = 1f;
	/**
	 * Kept only for getCollisionRange; the module receives a range only through setCollisionRange,
	 * not this default.
	 */
	private float collisionRange = Float.MAX_VALUE;
	/**
	 * Sent to EngineAI.setDesiredFacing on every steer call, so it must be set before steering if
	 * a particular facing matters.
	 */
	private float targetFacing = Float.MAX_VALUE;
	private float maxSpeed;
	
	private Vector2f destination = null;

	public void addNonCollidable(CollidableEntity entity) {
		if (entity == null) return;
		collisionModule.addNonCollidable(entity);
	}

	public void addObstacle(CollidableEntity entity) {
		if (entity == null) return;
		collisionModule.addObstacle(entity);
	}

	public void setMaxSpeedFraction(float maxSpeedFraction) {
		this.maxSpeedFraction = maxSpeedFraction;
	}

	public FlockingAI(Ship ship, EngineAI engineAI, Maneuver.ManeuverHost host) {
		this.ship = ship;
		this.engineAI = engineAI;
		collisionModule = new CollisionAnalysisModule(ship, host);
	}
	
	public void addCollidable(CollidableEntity entity) {
		// Sorts by runtime type into the module's typed avoid overloads. Planets count only if
		// they are stars and not background planets. Any other type, and null, falls through and
		// is ignored.
		if (entity instanceof Ship) {
			collisionModule.avoid((Ship) entity);
		} else if (entity instanceof Asteroid) {
			collisionModule.avoid((Asteroid) entity);
		} else if (entity instanceof Missile) {
			collisionModule.avoid((Missile) entity);
		} else if (entity instanceof Planet && ((Planet) entity).isStar() && !((Planet) entity).isBackgroundPlanet()) {
			collisionModule.avoid((Planet) entity);
		}
	}

	public void addAvoidedObject(CollidableEntity entity) {
		addCollidable(entity);
	}
	

	public void setTargetPoint(Vector2f point) {
		// The bearing is worked out from the ship's location at call time, so it goes stale as the
		// ship moves unless this is called again.
		collisionModule.setTargetDirection(Utils.getDirection(ship.getLocation(), point));
	}

	public void setCollisionRange(float range) {
		collisionRange = range;
		collisionModule.setRange(range);
	}
	
	public float getCollisionRange() {
		return collisionRange;
	}

	public void setTargetFacing(float facing) {
		targetFacing = facing;
	}

	public void advance(float amount) {
		// Takes a fresh engine top speed before the module runs, so a later steer starts from the
		// current limit.
		maxSpeed = ship.getEngineController().getEffectiveMaxSpeed();
		collisionModule.advance(amount);
	}

	public boolean isAvoiding() {
		return collisionModule.isAvoiding();
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void steer(float amount) {
		// The ratio of the allowed speed to the engine's top speed. For example, maxSpeed 150
		// against a top speed of 200 gives 0.75; with maxSpeedFraction 0.5 it is then capped to
		// 0.5.
		float speedFraction = maxSpeed / ship.getEngineController().getEffectiveMaxSpeed();
		if (speedFraction > maxSpeedFraction) speedFraction = maxSpeedFraction;
		if (speedFraction > 1f) speedFraction = 1f;
		if (speedFraction < 0f) speedFraction = 0f;
		
		boolean set = false;
		float angle = 0f;
		// Avoidance is refreshed first so the headings read below reflect this frame's threats.
		if (collisionModule.isAvoiding()) {
			collisionModule.updateAvoidance();
		}
		
		// The primary heading wins. The fallback is used only when there is no primary.
		if (collisionModule.hasPrimaryHeading()) {
			angle = collisionModule.getPrimaryHeading();
			set = true;
		} else if (collisionModule.hasFallbackHeading()) {
			angle = collisionModule.getFallbackHeading();
			set = true;
		}

		if (set) {
			engineAI.setDesiredHeading(angle, speedFraction);
		} else {
			// With no heading from the module, the ship holds its current facing at zero speed.
			engineAI.setDesiredHeading(ship.getFacing(), 0f);
		}
		engineAI.setDesiredFacing(targetFacing);
		
		// Puts maxSpeed back to the engine limit, so a setMaxSpeed override affects only the next
		// steer call.
		maxSpeed = ship.getEngineController().getEffectiveMaxSpeed();
	}

	public EngineAI getEngineAI() {
		return engineAI;
	}
	
	public Vector2f getAvoidanceVector() {
		return collisionModule.getAvoidanceVector();
	}
	
	public Vector2f getEscapeVector() {
		return collisionModule.getEscapeVector();
	}
	
	public CollidableEntity getNearestObject() {
		return collisionModule.getNearestObject();
	}

	public CollisionAnalysisModule getCollisionModule() {
		return collisionModule;
	}
	
	public float getTargetFacing() {
		return targetFacing;
	}

}
