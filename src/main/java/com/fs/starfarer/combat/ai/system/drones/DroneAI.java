/*
 * Runs a drone launched by a mothership's drone system as a complete ship AI. The constructor
 * builds one set of components and wires the same flags object through them: engine, flocking,
 * attack, a shield AI chosen by hull shield type, threat evaluator and system AI. Each frame,
 * advance kills the drone if its mothership is gone, then ages the flags. It keeps a DroneManeuver
 * queued and steers through flocking and engine AI. Enemy missiles nearby are registered for
 * avoidance. Attack, system and shield AIs run next, and flocking advances last.
 */
package com.fs.starfarer.combat.ai.system.drones;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIEvaluation;
import com.fs.starfarer.combat.ai.FrontShieldAI;
import com.fs.starfarer.combat.ai.OmniShieldAI;
import com.fs.starfarer.combat.ai.PhaseCloakAI;
import com.fs.starfarer.combat.ai.ShieldAI;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.attack.AttackGroup;
import com.fs.starfarer.combat.ai.attack.GroupConfig;
import com.fs.starfarer.combat.ai.movement.BasicEngineAI;
import com.fs.starfarer.combat.ai.movement.EngineAI;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.ManeuverQueue;
import com.fs.starfarer.combat.ai.system.SystemAI;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.collision.CollisionGrid;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.systems.DroneSystem;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.util.IntervalTracker;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class DroneAI implements AI, Maneuver.ManeuverHost, ShipAIPlugin {
	private CombatEngine engine;
	private Ship ship;
	private EngineAI engineAI;
	private FlockingAI flockingAI;
	private AttackAIModule attackAI;
	private ManeuverQueue sequence;
	private ShieldAI shieldAI;
	private float doNotFireDelay = 5f;
	private float elapsed = 0f;
	private Ship target = null;
	private boolean forceTarget = false;
	private SystemAI systemAI;
	private IntervalTracker collisionCheckTracker = new IntervalTracker(0.0501f, 0.0835f);
	/**
	 * The drone's lifetime is tied to this ship. Once it is a hulk or out of play, advance
	 * destroys the drone.
	 */
	private final Ship mothership;
	private ThreatEvaluator threatEvalAI;
	private final DroneSystem system;
	private WeaponSlot launchPoint = null;
	private ShipAIConfig config = new ShipAIConfig();
	
	private Vector2f desiredLocation = new Vector2f();

	private float maxAttackRange = Float.MAX_VALUE;
	
	/**
	 * One flags instance is shared with the attack, shield and system AIs and returned by
	 * getAIFlags. It is aged each frame in advance.
	 */
	private ShipwideAIFlags aiFlags = new ShipwideAIFlags();
	
	private boolean engaged = false;
	
	public DroneAI(final Ship ship, final Ship mothership, final DroneSystem system) {
		sequence = new ManeuverQueue(ship);
		
		this.ship = ship;
		this.mothership = mothership;
		this.system = system;
		

		engine = CombatEngine.getInstance();
		engineAI = new BasicEngineAI(ship);
		flockingAI = new FlockingAI(ship, engineAI, this);
		
		attackAI = new AttackAIModule(ship, aiFlags);
		// A phase hull gets a PhaseCloakAI, told whether the ship actually has a cloak. Otherwise
		// an omni or front shield picks its matching AI. A drone without a shield keeps shieldAI
		// null, which advance checks before use.
		if (ship.getSpec().getHullSpec().getShieldSpec().getType() == ShieldAPI.ShieldType.PHASE) {
			shieldAI = new PhaseCloakAI(ship, aiFlags, this, ship.getPhaseCloak() != null);
		} else if (ship.getShield() != null) {
			if (ship.getShield().getType() == ShieldAPI.ShieldType.OMNI) {
				shieldAI = new OmniShieldAI(ship, aiFlags);
			} else if (ship.getShield().getType() == ShieldAPI.ShieldType.FRONT) {
				shieldAI = new FrontShieldAI(ship, aiFlags);
			}
		}
		threatEvalAI = new ThreatEvaluator(ship, this, flockingAI);
		
		if (ship.getSystem() != null) {
			// The system spec builds its own AI from the shared flags, threat evaluator, attack
			// and flocking modules. A ship without a system leaves systemAI null.
			systemAI = ship.getSystem().getSpec().createSystemAI(ship, aiFlags, threatEvalAI, attackAI, flockingAI, this);
		}
	}
	
	public Vector2f getDesiredLocation() {
		return desiredLocation;
	}
	
	
	public EngineAI getEngineAI() {
		return engineAI;
	}


	public void setDoNotFireDelay(float doNotFireDelay) {
		this.doNotFireDelay = doNotFireDelay;
	}
	
	
	public void advance(float amount) {
		Profiler.begin("DroneAI.advance()");
		try {
			// the drone dies with its mothership
			if (!ship.isHulk() && (mothership.isHulk() || !CombatEngine.getInstance().isInPlay(mothership))) {
				ship.fadeToColor(0.5f, new Color(120,120,120,255));
				ship.setAI(null);
				ship.setHulk(true);
				ship.setOwner(100);
				if (ship.getShield() != null && ship.getShield().isOn() && ship.getShield().isToggle()) {
					ship.getShield().toggleOff();
				}
				ship.setSuppressFloaties(true);
				// Overkill and floaty suppression are set only around the killing hit and restored
				// afterwards. The hit's damage is the sum of max hitpoints, armor rating and max
				// flux, so it is never below the hull's full hitpoints.
				ship.setOverkill(-100000000);
				ship.applyDamage(new Vector2f(ship.getLocation()), new DamageImpl(
			    		ship.getMaxHitpoints() + ship.getArmorGrid().getArmorRating() + ship.getMaxFlux(),
			    		false, DamageType.HIGH_EXPLOSIVE), false, amount, null);
				ship.setOverkill(0f);
				ship.setSuppressFloaties(false);
			}
	
			aiFlags.advance(amount);
			
			elapsed += amount;
			
			// Picking before and after advancing keeps a maneuver always queued. The second call
			// replaces one that finished during this frame's advance.
			if (sequence.isIdle()) {
				pickManeuver();
			}
			sequence.advance(amount);
			if (sequence.isIdle()) {
				pickManeuver();
			}
			
			threatEvalAI.advance(amount);
			
			avoidMissiles();
			
	
			// While the current maneuver is still running, collision avoidance is turned off and
			// the ship steers and thrusts. Once it completes, the obstacle and facing are still
			// updated before the maneuver is deactivated.
			if (!sequence.isCurrentComplete()) {
				engineAI.setAvoidingCollision(false);
				flockingAI.addObstacle(sequence.getCurrentTarget());
				flockingAI.setTargetFacing(sequence.getCurrentProgress());
				
					flockingAI.steer(amount);
				
				engineAI.advance(amount);
			} else {
				flockingAI.addObstacle(sequence.getCurrentTarget());
				flockingAI.setTargetFacing(sequence.getCurrentProgress());
				
				sequence.deactivateCurrent();
			}
	
			// Attack and system logic pause while the drone is landing. The shield AI below still
			// runs.
			if (!ship.isLanding()) {
				attackAI.advance(amount, null, null);
				if (systemAI != null) {			
					FogOfWar fow = engine.getFogOfWar(ship.getOriginalOwner());
					boolean force = false;
					// A target hidden by fog of war is passed to the system AI as null.
					if (fow != null && target != null && !fow.isVisible(target)) {
						force = true;
					}
					systemAI.advance(amount, flockingAI.getAvoidanceVector(),
							 				 flockingAI.getEscapeVector(), force ? null : target);
				}
			}
	
			if (shieldAI != null) {
				shieldAI.advance(amount, threatEvalAI, flockingAI.getAvoidanceVector(), null, target);
			}
			
			// Flocking advances last so it sees this frame's obstacles, facing and avoided
			// missiles.
			flockingAI.advance(amount);
		} finally {
			Profiler.end();
		}
	}

	/**
	 * Registers with flocking every missile not owned by this drone's side inside a box of width
	 * and height 2r + 400 at the ship's location. Example: radius 20 gives a 440 by 440 box.
	 */
	private void avoidMissiles() {
		int owner = ship.getOwner();
		CollisionGrid grid = CombatEngine.getInstance().getAiGridMissiles();
		float r  = ship.getCollisionRadius();		
		float width = r * 2f + 400f;
		float height = r * 2f + 400f;

		Iterator iter = grid.getCheckIterator(ship.getLocation(), width, height);
		while (iter.hasNext()) {
			Object o = iter.next();
			
			if (!(o instanceof Missile)) continue;
			Missile m = (Missile) o;
			
			if (m.getOwner() == owner) continue;
			
			flockingAI.addAvoidedObject(m);
		}
	}
	
	/**
	 * Enqueues a fresh DroneManeuver with a duration of 3600, only when the queue is idle.
	 */
	private void pickManeuver() {
		if (!sequence.isIdle()) return;
		
		DroneManeuver move = new DroneManeuver(ship, mothership, flockingAI, system, this);
		
		sequence.enqueue(move, 60f * 60f);
	}
	
	/**
	 * True only for a non-null, non-hulk ship that is still in the engine's ship list.
	 */
	private boolean isValidTarget(Ship target) {
		List list = CombatEngine.getInstance().getObjects().getList(Ship.class);
		if (target != null && !target.isHulk() && list.contains(target)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clearing first makes the given maneuver replace anything queued. When it ends, advance
	 * queues a new DroneManeuver.
	 */
	public void setManeuver(Maneuver m, float duration) {
		sequence.clear();
		sequence.enqueue(m, duration);
	}

	
	public void render() {
	}

	public AttackGroup getAttackingGroup() {
		return null;
	}

	public void cancelCurrentManeuver() {
		
	}

	public void maneuverCompleted() {
		
	}

	public float getCollisionRadius() {
		return ship.getCollisionRadius();
	}

	public Vector2f getLocation() {
		return ship.getLocation();
	}



	/**
	 * Always reports true, so hosts treat the drone as a fighter.
	 */
	public boolean isFighter() {
		return true;
	}

	public float getMaxFiringRange() {
		return attackAI.getMaxRange();
	}

	public void setMaxTargetRange(float range) {
		this.maxAttackRange = range;
	}

	public ThreatEvaluator getThreatEvaluator() {
		return threatEvalAI;
	}

	public void notifyNewOrderGivenToBattleGroup(BattleOrder order) {
		
	}

	@Override
	public ShipwideAIFlags getAIFlags() {
		return aiFlags;
	}

	@Override
	public void setEngaged(boolean engaged) {
		this.engaged = engaged;
	}

	@Override
	public boolean isEngaged() {
		return engaged;
	}

	@Override
	public float getOptimalNonMissileRange() {
		return attackAI.getOptimalRange();
	}
	
	public AttackAIModule getAttackAI() {
		return attackAI;
	}

	public boolean keepTarget() {
		return forceTarget;
	}
	
	public FlockingAI getFlockingAI() {
		return flockingAI;
	}

	public ShieldAI getShieldAI() {
		return shieldAI;
	}

	public WeaponSlot getLaunchPoint() {
		return launchPoint;
	}

	public void setLaunchPoint(WeaponSlot launchPoint) {
		this.launchPoint = launchPoint;
	}

	public Ship getMothership() {
		return mothership;
	}

	/**
	 * Drones keep no AIEvaluation, so this always returns null.
	 */
	@Override
	public AIEvaluation getEval() {
		return null;
	}

	@Override
	public void forceCircumstanceEvaluation() {
		
	}


	/**
	 * Drones never request a refit.
	 */
	public boolean needsRefit() {
		return false;
	}

	public GroupConfig getEvaluationFor(WeaponGroup curr) {
		return attackAI.getEvaluation(curr);
	}

	public boolean doesShipVelocityMatterForAim() {
		return attackAI.doesShipVelocityMatterForAim();
	}

	public ShipAIConfig getConfig() {
		return config;
	}
}
