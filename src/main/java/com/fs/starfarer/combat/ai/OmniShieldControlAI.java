/*
 * Feeds a ship's shield AI and collision avoidance, with no targeting or combat orders. Each
 * advance ticks the shared AI flags and the threat evaluator. On a timed interval, or on every
 * frame while already avoiding, it loads nearby ships, missiles and, when needed, asteroids into
 * the FlockingAI and then advances it. The avoidance and escape vectors that come out, together
 * with the threat evaluation, go to an OmniShieldAI. The attack, order and targeting interface
 * methods return null, zero or false, or do nothing.
 */
package com.fs.starfarer.combat.ai;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.attack.AttackingGroup;
import com.fs.starfarer.combat.ai.attack.GroupConfig;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.collision.CollisionGrid;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.Iterator;

import org.lwjgl.util.vector.Vector2f;

public class OmniShieldControlAI implements AI, Maneuver.ManeuverHost, Orderable, ShipAIPlugin {

	// doesn't do flight management at all, only shield control
	
	private CombatEngine engine;
	private com.fs.starfarer.combat.entities.Ship ship;
	private FlockingAI flockingAI;
	private AIEvaluation threatEvalAI;
	private ShieldAI shieldAI = null;
	
	private ShipwideAIFlags aiFlags = new ShipwideAIFlags();
	
	private boolean avoidingCollision;
	/**
	 * Sets how often collision scans run outside avoidance mode: advance rescans once this
	 * interval elapses, or on every frame while avoidingCollision is true.
	 */
	private IntervalTracker collisionCheckTracker = new IntervalTracker(0.0501f, 0.0835f);
	private ShipAIConfig config;
	private int nearbyFriendlyShipCount = 0;

	private Ship target = null;
	
	/**
	 * Forcing both trackers means the next advance rescans for collisions and re-runs threat
	 * evaluation at once.
	 */
	public void forceCircumstanceEvaluation() {
		collisionCheckTracker.forceIntervalElapsed();
		threatEvalAI.getTracker().forceIntervalElapsed();
	}

	public ShipAIConfig getConfig() {
		return config;
	}

	/**
	 * The flags passed in replace the field's initial instance and are shared with the shield AI.
	 * The threat evaluator takes the FlockingAI, so the FlockingAI must be built first.
	 */
	public OmniShieldControlAI(com.fs.starfarer.combat.entities.Ship ship, ShipwideAIFlags aiFlags) {
		this.aiFlags = aiFlags;
		this.ship = ship;
		engine = CombatEngine.getInstance();

		flockingAI = new FlockingAI(ship, null, this);
		threatEvalAI = new AIEvaluation(ship, this, flockingAI);

		shieldAI = new OmniShieldAI(ship, this.aiFlags, true);
	}

	public ShipwideAIFlags getAIFlags() {
		return aiFlags;
	}

	public void advance(float amount) {
		
		aiFlags.advance(amount);
		
		
		threatEvalAI.advance(amount);
		
		collisionCheckTracker.advance(amount);
		
		float collisionAmount = 0f;
		if (collisionCheckTracker.intervalElapsed() || avoidingCollision) {
			if (avoidingCollision) {
				// While avoiding, the FlockingAI steps by the frame time. Otherwise it steps once
				// by the tracker's interval duration, so a 0.07 s interval covers the whole gap
				// since the last scan.
				collisionAmount = amount;
			} else {
				collisionAmount = collisionCheckTracker.getIntervalDuration();
			}
			
			Profiler.begin("Checking for potential collisions to avoid");
			
			avoidShipCollisions();
			avoidMissiles();
			// Asteroids are scanned only if the ship and missile passes left the FlockingAI
			// without an avoidance vector.
			if (flockingAI.getAvoidanceVector() == null) {
				avoidAsteroidCollisions();
			}
			Profiler.end();
		}
		
		

		// This reads the FlockingAI state before its advance this frame, and it picks the scan
		// mode for the next frame. Ships with a fixed location or a station slot never switch to
		// per-frame scanning.
		avoidingCollision = flockingAI.isAvoiding();
		if (ship.getFixedLocation() != null ||
				ship.getStationSlot() != null) {
			avoidingCollision = false;
		}
		// The FlockingAI advances only on frames where a scan ran.
		if (collisionAmount > 0f) {
			flockingAI.advance(collisionAmount);
		}
		
		Vector2f avoidance = flockingAI.getAvoidanceVector();
		if (shieldAI != null) {
			shieldAI.advance(amount, threatEvalAI, avoidance, flockingAI.getEscapeVector(), null);
		}
		
	}

	public boolean isAvoidingCollision() {
		return avoidingCollision;
	}

	/**
	 * Resets the friendly count and then walks the ship grid over a range of twice the collision
	 * radius plus 2000. A radius of 100 gives a range of 2200.
	 */
	private void avoidShipCollisions() {
		nearbyFriendlyShipCount = 0;
		Ship nearestShip = AIUtils.findShipToAvoid(ship);
		
		boolean avoidingStation = nearestShip != null;
		

		int numNearbyShips = 0;
		float nearbyDistanceTotal = 0f;
		if (avoidingStation) {
			Vector2f vel = Utils.subtract(ship.getLocation(), nearestShip.getLocation());
		}
		
		
		float avoidRange = ship.getCollisionRadius() * 2f + 2000f;
		Iterator iter = engine.getAiGridShips().getCheckIterator(ship.getLocation(), 
				avoidRange, avoidRange);
		while (iter.hasNext()){
			Object otherShip = iter.next();
			if (!(otherShip instanceof Ship))
				continue;
			
			Ship other = (Ship) otherShip;
			if (this.ship == other) continue;
			
			if (other.isFighter()) continue;
			if (other.isShuttlePod()) continue;
			
			// An other ship counts as unable to move out of the way if it is friendly with
			// disabled engines, or if it is a drone that collides as a ship.
			boolean disabled = ship.getOwner() == other.getOwner() && other.isEngineDisabled();
			boolean drone = other.isDrone() && other.getCollisionClass() == CollisionClass.SHIP;
			disabled = disabled || drone;
			
			// ignore smaller ships and lighter frigates unless they can't get out of the way
			if (other.getHullSize().ordinal() < ship.getHullSize().ordinal() && 
					!disabled && !other.isHulk()) {
				continue;
			}
			// When both are frigates, a lighter one is skipped unless it is disabled, a hulk, or
			// the player's ship.
			if (other.isFrigate() && ship.isFrigate() &&
					other.getMass() < ship.getMass() &&
					!disabled && !other.isHulk() &&
					other != engine.getPlayerShip()) {
				continue;
			}
			
			boolean sameOwner = ship.getOwner() == other.getOwner();
			
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			float totalRadii = ship.getCollisionRadius() + other.getCollisionRadius();
			
			boolean treatAsObstacle = false;
			if (sameOwner) {
				// A friendly ship counts as nearby within three times the summed radii. Radii of
				// 50 and 70 give a cutoff of 360.
				treatAsObstacle = dist < totalRadii * 3f;
			}
			
			if (treatAsObstacle) {
				nearbyFriendlyShipCount++;
			}
			
			// Drones go to the collision module's avoided-ship list. Every other ship that passes
			// the filters becomes a collidable, whatever its owner.
			if (drone) {
				flockingAI.getCollisionModule().addAvoidedShip(other, true);
			} else {
				flockingAI.addCollidable(other);
			}
		}
	}

	/**
	 * Walks the asteroid grid over a range of twice the radius plus 500. An asteroid is added when
	 * 1.5 times its mass reaches the ship's mass, so 200 × 1.5 = 300 qualifies for a ship of mass
	 * 300. Any asteroid in range is added once hitpoints drop below 100.
	 */
	private void avoidAsteroidCollisions() {
		Vector2f loc = ship.getLocation();
		float avoidRange = ship.getCollisionRadius() * 2.0f + 500.0f;
		Iterator iter = engine.getAiGridAsteroids().getCheckIterator(loc, avoidRange, avoidRange);
		while (iter.hasNext()){
			Object asteroid = iter.next();
			if (!(asteroid instanceof Asteroid))
				continue;
			if (((Asteroid)asteroid).getMass() * 1.5f >= ship.getMass() ||
				ship.getHitpoints() < 100f) {
				flockingAI.addCollidable((Asteroid)asteroid);
			}
		}
	}

	/**
	 * Scans missiles over a range of 5000 plus twice the collision radius. Fizzling missiles are
	 * avoided whatever their owner or source.
	 */
	private void avoidMissiles() {
		int owner = ship.getOwner();

		CollisionGrid missiles = CombatEngine.getInstance().getAiGridMissiles();
		float fudge = ship.getCollisionRadius();
		float avoidRange = 5000f + fudge * 2f;
		Iterator iter = missiles.getCheckIterator(ship.getLocation(), avoidRange, avoidRange);
		while (iter.hasNext()){
			Object guidedMissile = iter.next();
			if(!(guidedMissile instanceof Missile))
				continue;
			// skip live friendly missiles that can't hit friendlies, and this ship's own live missiles
			if ((((Missile)guidedMissile).getOwner() == owner && !((Missile)guidedMissile).isFizzling() && 
					((Missile)guidedMissile).getCollisionClass() != CollisionClass.MISSILE_FF) ||
					((Missile)guidedMissile).getSource() == ship && !((Missile)guidedMissile).isFizzling()) {
				continue;
			}
			flockingAI.addAvoidedObject((Missile)guidedMissile);
		}
	}

	public void render() {
	}
	
    public FlockingAI getFlockingAI() {
    	return flockingAI;
    }

	public float getCollisionRadius() {
		return ship.getCollisionRadius();
	}

	public Vector2f getLocation() {
		return ship.getLocation();
	}

	public boolean isFighter() {
		return false;
	}

	public AIEvaluation getThreatEvaluator() {
		return threatEvalAI;
	}

	public ShieldAI getShieldAI() {
		return shieldAI;
	}

    public void cancelCurrentManeuver() {
	}

	/**
	 * From here down, the attack, evaluation and order accessors return null, zero or false, or do
	 * nothing.
	 */
	public boolean doesShipVelocityMatterForAim() {
		return false;
	}

	public AttackAIModule getAttackAI() {
		return null;
	}

	public AttackingGroup getAttackingGroup() {
		return null;
	}

	public ShipEvaluation getEval() {
		return null;
	}

	public GroupConfig getEvaluationFor(WeaponGroup g) {
		return null;
	}

	public float getMaxFiringRange() {
		return 0;
	}

	public float getOptimalNonMissileRange() {
		return 0;
	}

	public boolean keepTarget() {
		return false;
	}

	public void setMaxTargetRange(float range) {
	}

	public boolean canObeyOrders() {
		return false;
	}

	public CombatOrders getOrders() {
		return null;
	}

	public boolean isEngaged() {
		return false;
	}

	public void notifyNewOrderGivenToBattleGroup(BattleOrder order) {
	}

	public boolean needsRefit() {
		return false;
	}

	public void setDoNotFireDelay(float amount) {
	}
}
