/*
 * Drives a non-fighter ship each frame. It refreshes flags and the threat evaluation, and on a
 * short interval rescans nearby ships, missiles and asteroids for flocking. It keeps a maneuver
 * queued and steers through flocking and the engine AI. It then runs the weapon, system, shield
 * and vent AIs against the current target. The components are built once in the constructor and
 * share aiFlags, the threat evaluation and flocking. The planner's choice overrides the default
 * strafe or wait maneuver, and maxTargetRange caps one fallback target search.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.attack.AttackGroup;
import com.fs.starfarer.combat.ai.attack.GroupConfig;
import com.fs.starfarer.combat.ai.movement.BasicEngineAI;
import com.fs.starfarer.combat.ai.movement.EngineAI;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.BroadsideAimer;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.ManeuverQueue;
import com.fs.starfarer.combat.ai.movement.maneuvers.StrafeTargetManeuverV2;
import com.fs.starfarer.combat.ai.movement.maneuvers.WaitManeuver;
import com.fs.starfarer.combat.ai.system.SystemAI;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.Iterator;

import org.lwjgl.util.vector.Vector2f;

/**
 * The AI of a ship that is not a fighter. Each frame it updates its threat evaluation and flags,
 * runs the maneuver the planner or its own target choice gives (a strafing fight with the
 * nearest enemy by default), steers through flocking, and runs the weapon group, system, shield
 * and vent AIs.
 */
public class BasicShipAI implements AI, Maneuver.ManeuverHost, Orderable, ShipAIPlugin {

	private Ship ship;
	private ShipwideAIFlags aiFlags = new ShipwideAIFlags();
	private ShipAIConfig config = new ShipAIConfig();
	private EngineAI engineAI;
	private FlockingAI flockingAI;
	private AttackAIModule attackAI;
	private AIEvaluation threatEval;
	private ShieldAI shieldAI;
	private SystemAI systemAI;
	private VentAI ventAI;
	private ShipwideFlagUpdater flagUpdater;
	private ShipManeuverPlanner planner;
	private ManeuverQueue sequence;
	private BroadsideAimer aimer = new BroadsideAimer();
	private IntervalTracker collisionCheckTracker = new IntervalTracker(0.0501f, 0.0835f);
	/**
	 * This is compared with elapsed, the total time since this AI was created. It is therefore a
	 * point in time, not a countdown from when it is set.
	 */
	private float doNotFireDelay = 0f;
	private float elapsed = 0f;
	private Ship target;
	private boolean keepTarget = false;
	/**
	 * A cap on the next target pick's distance, reset after that pick.
	 */
	private float maxTargetRange = Float.MAX_VALUE;

	public BasicShipAI(Ship ship) {
		this.ship = ship;
		sequence = new ManeuverQueue(ship);
		engineAI = new BasicEngineAI(ship);
		// Construction order matters: flocking must exist before threatEval, and threatEval and
		// attackAI before the system, vent and flag components that take them.
		flockingAI = new FlockingAI(ship, engineAI, this);
		attackAI = new AttackAIModule(ship, aiFlags);
		threatEval = new AIEvaluation(ship, this, flockingAI);
		// A phase hull gets the cloak AI whether or not a cloak is fitted. Otherwise the shield
		// type picks omni or front, and any other case leaves shieldAI null, which advance checks.
		if (ship.getSpec().getHullSpec().getShieldSpec().getType() == ShieldAPI.ShieldType.PHASE) {
			shieldAI = new PhaseCloakAI(ship, aiFlags, this, ship.getPhaseCloak() != null);
		} else if (ship.getShield() != null) {
			if (ship.getShield().getType() == ShieldAPI.ShieldType.OMNI) {
				shieldAI = new OmniShieldAI(ship, aiFlags);
			} else if (ship.getShield().getType() == ShieldAPI.ShieldType.FRONT) {
				shieldAI = new FrontShieldAI(ship, aiFlags);
			}
		}
		if (ship.getSystem() != null) {
			systemAI = ship.getSystem().getSpec().createSystemAI(ship, aiFlags, threatEval, attackAI, flockingAI, this);
		}
		ventAI = new VentAI(ship, threatEval, flockingAI, this, aiFlags);
		flagUpdater = new ShipwideFlagUpdater(ship, new CombatAIContext(), flockingAI, this, aiFlags);
		planner = new ShipManeuverPlanner(ship, flockingAI, attackAI, this);
	}

	public void advance(float amount) {
		// Flags are advanced before any component reads or sets them this frame.
		aiFlags.advance(amount);
		elapsed += amount;
		// This is run for its evaluation, which the shield, system and vent AIs share. The Result
		// it returns is not read here.
		threatEval.advance(amount);

		collisionCheckTracker.advance(amount);
		if (collisionCheckTracker.intervalElapsed()) {
			scanForCollisions();
			// Flocking advances by the tracker's interval length rather than the frame time,
			// because it only updates when a scan has run.
			flockingAI.advance(collisionCheckTracker.getIntervalDuration());
		}
		flagUpdater.updateFlags(amount);

		if (sequence.isIdle()) pickManeuver();
		sequence.advance(amount);
		// Picking again after advancing means a maneuver that ended during this advance is
		// replaced at once, instead of leaving the ship idle for a frame.
		if (sequence.isIdle()) pickManeuver();

		// A finished maneuver is deactivated, and no flocking or engine step runs on that frame.
		if (!sequence.isCurrentComplete()) {
			engineAI.setAvoidingCollision(flockingAI.isAvoiding());
			flockingAI.addObstacle(sequence.getCurrentTarget());
			flockingAI.setTargetFacing(sequence.getCurrentProgress());
			flockingAI.steer(amount);
			engineAI.advance(amount);
		} else {
			sequence.deactivateCurrent();
		}

		// Dead or expired targets are dropped before the attack, system and shield AIs receive
		// them.
		if (target != null && (target.isHulk() || target.isExpired())) target = null;
		// Weapons and the system wait out the delay, while shields and venting run from the first
		// frame.
		if (elapsed > doNotFireDelay) {
			attackAI.advance(amount, threatEval, target == null ? null : target.getLocation());
			if (systemAI != null) {
				// the system AI is not told of a target hidden by the fog of war
				FogOfWar fog = CombatEngine.getInstance().getFogOfWar(ship.getOriginalOwner());
				boolean hidden = fog != null && target != null && !fog.isVisible(target);
				systemAI.advance(amount, flockingAI.getAvoidanceVector(), flockingAI.getEscapeVector(), hidden ? null : target);
			}
		}
		if (shieldAI != null) {
			shieldAI.advance(amount, threatEval, flockingAI.getAvoidanceVector(), flockingAI.getEscapeVector(), target);
		}
		ventAI.updateVent(amount, target);
	}

	/**
	 * Hands flocking the nearby non-fighter ships, enemy missiles and asteroids to steer clear of.
	 */
	private void scanForCollisions() {
		CombatEngine engine = CombatEngine.getInstance();
		// Example: a collision radius of 100 gives a search size of 1200 around the ship.
		float range = ship.getCollisionRadius() * 2f + 1000f;
		for (Iterator<Object> iter = engine.getAiGridShips().getCheckIterator(ship.getLocation(), range, range); iter.hasNext();) {
			Object other = iter.next();
			// Allied and enemy ships alike are collidables; fighters are left out.
			if (other instanceof Ship && other != ship && !((Ship) other).isFighter()) flockingAI.addCollidable((Ship) other);
		}
		for (Iterator<Object> iter = engine.getAiGridMissiles().getCheckIterator(ship.getLocation(), range, range); iter.hasNext();) {
			Object other = iter.next();
			// Only other owners' missiles are avoided.
			if (other instanceof Missile && ((Missile) other).getOwner() != ship.getOwner()) flockingAI.addAvoidedObject((Missile) other);
		}
		for (Iterator<Object> iter = engine.getAiGridAsteroids().getCheckIterator(ship.getLocation(), range, range); iter.hasNext();) {
			Object other = iter.next();
			if (other instanceof Asteroid) flockingAI.addCollidable((Asteroid) other);
		}
	}

	/**
	 * The planner's maneuver comes first, then a fight with the planner's target or the nearest
	 * enemy ship (a fighter only when no ship is left), within the range the planner sets when it
	 * holds the ship near its objective.
	 */
	private void pickManeuver() {
		ShipManeuverPlanner.ManeuverChoice choice = planner.chooseManeuver();
		// A planner-chosen target is kept even when the planner returns no maneuver, and the
		// fallback search is then skipped.
		keepTarget = choice != null && choice.target != null;
		if (keepTarget) target = choice.target;
		if (choice != null && choice.maneuver != null) {
			sequence.enqueue(choice.maneuver, choice.weight);
			// Returning here skips setShipTarget and the reset of maxTargetRange, so the cap still
			// applies to the next fallback pick.
			return;
		}
		if (!keepTarget) {
			target = AIUtils.findNearestEnemy(ship, false, maxTargetRange);
			// Fighters are considered only when no non-fighter enemy lies within the cap.
			if (target == null) target = AIUtils.findNearestEnemy(ship, true, maxTargetRange);
		}
		// The cap covers one fallback pick only.
		maxTargetRange = Float.MAX_VALUE;
		ship.setShipTarget(target);
		if (target != null) {
			// A strafing fight is queued with weight 2 and waiting with weight 1.
			sequence.enqueue(new StrafeTargetManeuverV2(ship, target, this, ship.getArmorEvaluator(), aimer), 2f);
		} else {
			sequence.enqueue(new WaitManeuver(ship, this), 1f);
		}
	}

	public void render() {
	}

	public ShipwideAIFlags getAIFlags() {
		return aiFlags;
	}

	public void setDoNotFireDelay(float amount) {
		doNotFireDelay = amount;
	}

	public void forceCircumstanceEvaluation() {
		// Both trackers fire on the next advance, forcing a fresh scan and a fresh evaluation.
		collisionCheckTracker.forceIntervalElapsed();
		threatEval.getTracker().forceIntervalElapsed();
	}

	/**
	 * Only fighters go back for refit.
	 */
	public boolean needsRefit() {
		return false;
	}

	public ShipAIConfig getConfig() {
		return config;
	}

	/**
	 * Holding an objective, or within weapon reach of its target.
	 */
	@Override
	public boolean isEngaged() {
		if (planner.shouldHold()) return true;
		// Engagement measures against the attack AI's range plus both collision radii, so larger
		// hulls count as engaged from farther apart, centre to centre.
		return target != null && Utils.getDistance(ship.getLocation(), target.getLocation()) <
				attackAI.getEngagementRange() + ship.getCollisionRadius() + target.getCollisionRadius();
	}

	public boolean canObeyOrders() {
		return !planner.isRetreating();
	}

	public CombatOrders getOrders() {
		return planner.getOrders();
	}

	/**
	 * Drops the current maneuver so the next pick follows the new order.
	 */
	public void notifyNewOrderGivenToBattleGroup(BattleOrder order) {
		// This only clears the queue; the next advance finds it idle and picks a maneuver under
		// the new order.
		sequence.clear();
	}

	public void cancelCurrentManeuver() {
		sequence.clear();
		// A replacement is picked at once, rather than on the next advance.
		pickManeuver();
	}

	public AttackGroup getAttackingGroup() {
		return null;
	}

	public GroupConfig getEvaluationFor(WeaponGroup group) {
		return attackAI.getEvaluation(group);
	}

	public boolean doesShipVelocityMatterForAim() {
		return attackAI.doesShipVelocityMatterForAim();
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

	public boolean keepTarget() {
		return keepTarget;
	}

	public float getMaxFiringRange() {
		return attackAI.getMaxRange();
	}

	public float getOptimalNonMissileRange() {
		return attackAI.getOptimalRange();
	}

	public void setMaxTargetRange(float range) {
		maxTargetRange = range;
	}

	public AIEvaluation getThreatEvaluator() {
		return threatEval;
	}

	public AttackAIModule getAttackAI() {
		return attackAI;
	}

	public FlockingAI getFlockingAI() {
		return flockingAI;
	}

	public ShieldAI getShieldAI() {
		return shieldAI;
	}

	public AIEvaluation getEval() {
		// This returns the same object as getThreatEvaluator.
		return threatEval;
	}
}
