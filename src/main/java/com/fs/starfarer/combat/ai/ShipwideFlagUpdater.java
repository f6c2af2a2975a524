/*
 * Decides, once per frame, whether a shielded ship should hold its shields down and whether it
 * should back away from its target. The shield flag is cleared every frame when hull is low,
 * evasion or danger is active, or current flux is high. The remaining checks run only when the
 * interval tracker fires: they read five-second flux and damage statistics, resolve a target
 * through findTarget, and compare the ship's distance to that target with the standoff distances
 * of allies attacking the same target. All flags are written to the ShipwideAIFlags taken from the
 * maneuver host.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.SampleHistory;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

/**
 * Sets and clears shield-usage and back-off AI flags for a ship, based on its recent
 * flux and damage history and on the state of its current target.
 */
public class ShipwideFlagUpdater {
	
	private Ship ship;
	private CombatAIContext aiTag;
	private FlockingAI movementController;
	private Maneuver.ManeuverHost maneuver;
	/**
	 * Gates the statistics pass in updateFlags, so that pass runs at intervals drawn from the 0.25
	 * to 0.75 range rather than every frame.
	 */
	private IntervalTracker intervalTracker = new IntervalTracker(0.25f, 0.75f);
	private ShipwideAIFlags aiFlags;
	
	public ShipwideFlagUpdater(Ship ship, CombatAIContext aiTag, FlockingAI movementController, 
						   Maneuver.ManeuverHost maneuver, ShipwideAIFlags aiFlags) {
		this.ship = ship;
		this.aiTag = aiTag;
		this.movementController = movementController;
		this.maneuver = maneuver;
		this.aiFlags = maneuver.getAIFlags();
	}
	
	public void updateFlags(float amount) {
		boolean modified = false;
		
		// The threshold scales with the hull size ordinal. For example, ordinal 2 gives a
		// threshold of 300 hitpoints, and ordinal 0 makes this false for every ship.
		boolean retreat = ship.getHitpoints() < 150f * ship.getHullSize().ordinal();
		if (retreat) {
			float cheatDistanceMod = aiTag.getCheatDistanceMod();
			if (cheatDistanceMod > 0f) {
				aiFlags.unsetFlag(AIFlags.DO_NOT_USE_SHIELDS);
				modified = true;
			}
		}
		
		if (movementController.getAvoidanceVector() != null) {
			aiFlags.unsetFlag(AIFlags.DO_NOT_USE_SHIELDS);
			modified = true;
		}
		
		if (this.maneuver.getEval().isInDanger()) {
			aiFlags.unsetFlag(AIFlags.DO_NOT_USE_SHIELDS);
			modified = true;
		}
		
		AIEvaluation eval = this.maneuver.getEval();
		
		// This value is a quarter of 10–20% of hitpoints, depending on armor. For example, 1000
		// hitpoints at half armor gives 1000 × 0.15 × 0.25 = 37.5. The same value is compared with
		// the mean flux damage below.
		float maxAffordableFlux = ship.getHitpoints() *
				(0.1f + (ship.getArmorGrid().getAverageArmorFraction() * 0.1f)) * 0.25f;
		boolean highFlux = eval.getCurrFlux() > maxAffordableFlux;
		if (highFlux) {
			aiFlags.unsetFlag(AIFlags.DO_NOT_USE_SHIELDS);
		}
		
		// Everything above runs every frame. Everything below runs only on the frame the interval
		// elapses.
		intervalTracker.advance(amount);
		if (!intervalTracker.intervalElapsed()) return;
		
		float sampleDuration = 5f;
		SampleHistory.SampleStats hullStatsShort = ship.getStatistics().getFluxLevelHistory().computeStats(sampleDuration);
		SampleHistory.SampleStats fluxStatsShort = ship.getStatistics().getFluxHistory().computeStats(sampleDuration);
		SampleHistory.SampleStats fluxStatsMedium = ship.getStatistics().getHardFluxHistory().computeStats(sampleDuration);
		SampleHistory.SampleStats fluxStatsMediumShort = ship.getStatistics().getFluxDamageHistory().computeStats(sampleDuration);
		SampleHistory.SampleStats damageStats = ship.getStatistics().getHullDamageHistory().computeStats(sampleDuration);
		
		// These are taken from the mean flux level over the last five seconds: above 95% counts as
		// full, and below 1% as nearly empty.
		boolean fullFlux = hullStatsShort.mean > 0.95f;
		boolean lowFlux = hullStatsShort.mean < 0.01f;
		
		// True when the hard-flux history's intercept is not clearly falling and hard flux is
		// above 3%.
		boolean currVentingOrShot = (fluxStatsMedium.intercept > -0.02f && ship.getHardFluxLevel() > 0.03f);
		
		boolean fluxBigIncrease = fluxStatsShort.intercept > 20f;
		
		boolean fluxModestIncrease = fluxStatsShort.intercept > 5f;
		// Only counts once the flux history buffer is full, so a freshly deployed ship is never
		// treated as stable.
		boolean fluxStable = fluxStatsShort.intercept > -2f && fluxStatsShort.intercept < 5f && ship.getStatistics().getFluxHistory().isFull();
		
		boolean inDanger = movementController.getAvoidanceVector() != null || eval.isInDanger();
		
		float dangerFlux = fluxStatsMediumShort.mean;
		float dangerHull = damageStats.mean;
		boolean lowDangerMargin = dangerFlux > maxAffordableFlux;
		
		boolean hasPhase = ship.getPhaseCloak() != null;
		boolean hasShield = ship.getShield() != null;
		
		float foldedOrHoldTime = 2f;
		if (hasShield) {
			foldedOrHoldTime = ship.getShield().getUnfoldTime();
			if (ship.getShield().isOmni()) {
				foldedOrHoldTime *= 0.25f;
			}
		}

		int recentDamage = AIUtils.getRecentHitCount(ship, foldedOrHoldTime);
		
		boolean notDangerous = !highFlux && !lowDangerMargin && !inDanger && recentDamage <= 0;
		
		// Any of the three unset paths above prevents this block from running. The highFlux path
		// does not set modified, but highFlux makes notDangerous false, so the flag is unset here
		// again.
		if (!modified && !hasPhase && hasShield) {
			if (fullFlux && (currVentingOrShot || ship.getShield().isOff() && ship.getFluxLevel() > 0.01f) &&  
									!fluxBigIncrease && notDangerous) {
				aiFlags.setFlag(AIFlags.DO_NOT_USE_SHIELDS, 1f);
			} else if (fluxModestIncrease && (currVentingOrShot || 
								   ship.getShield().isOff() && ship.getFluxLevel() > 0.01f) && notDangerous) {
				aiFlags.setFlag(AIFlags.DO_NOT_USE_SHIELDS, 1f);
			} else if (!notDangerous) {
				aiFlags.unsetFlag(AIFlags.DO_NOT_USE_SHIELDS);
			}
		}
		
		String personality = AIUtils.getPersonality(ship);
		boolean reckless = "reckless".equals(personality);
		boolean aggressive = "aggressive".equals(personality);
		boolean steady = "steady".equals(personality);
		boolean cautious = "cautious".equals(personality);
		boolean timid = "timid".equals(personality);
		
		if (AIUtils.isAlwaysReckless(ship)) {
			reckless = true;
			aggressive = steady = cautious = timid = false;
		}
		
		Ship target = findTarget(ship);

		// Picks the opposing side's fleet manager. Owner 0 maps to 1, and every other owner maps
		// to 0.
		int otherSide = 0;
		if (ship.getOwner() == 0) {
			otherSide = 1;
		}
		CombatFleetManager otherManager = CombatEngine.getInstance().getFleetManager(otherSide);
		boolean enemyFleetRetreating = false;
		if (otherManager != null && otherManager.getGoal() == FleetGoal.ESCAPE) {
			enemyFleetRetreating = true;
		}
		
		// Backing off here requires a nearly empty, steady flux history and an enemy fleet that is
		// not escaping. The flag then lasts a random 1–6 seconds. Without an attack AI, safeRange
		// is 0, so any distance under 3000 qualifies.
		if (target != null && lowFlux && fluxStable && !enemyFleetRetreating) {
			float safeRange = 0f;
			if (maneuver.getAttackAI() != null) {
				safeRange = maneuver.getAttackAI().getEngagementRange() + AIUtils.getTargetRadius(ship.getLocation(), target, true) +
									ship.getCollisionRadius() * 0.75f + 100f;
			}
			
			float distToTarget = Misc.getDistance(target.getLocation(), ship.getLocation());
			if (distToTarget > safeRange && distToTarget < 3000f) {
				aiFlags.setFlag(AIFlags.BACK_OFF, 1f + (float) Math.random() * 5f);
			}						
		}
		
		if (target != null) {
			boolean ignoreTransports = ship.isNonCombat(true);
			boolean behind = false;
			boolean switchToTransports = false;
			boolean timedOut = false;
			
			Vector2f angleVec = Vector2f.sub(ship.getLocation(), target.getLocation(), new Vector2f());
			Utils.normalize(angleVec);
			
			// This is the cosine between the target's facing and the direction from the target to
			// the ship. Below -0.67 the ship sits within about 48° of directly behind the target.
			// If the target's fleet is escaping, anywhere in its rear half counts.
			float angle = Vector2f.dot(angleVec, Utils.getUnitVector(target.getFacing()));
			if (angle < -0.67f) {
				behind = true;
			}
			
			CombatFleetManager enemyManager = CombatEngine.getInstance().getFleetManager(target.getOriginalOwner());
			if (enemyManager != null && enemyManager.getGoal() == FleetGoal.ESCAPE) {
				if (angle < 0.0f) {
					behind = true;
				}
			}
			
			// True only when the target has a larger hull size ordinal than the ship, and the
			// target is a combat variant unless the ship itself counts as non-combat.
			if (ship.getHullSize().ordinal() < target.getHullSize().ordinal() && 
				(!target.getVariant().isNonCombat() || ignoreTransports)) {
				switchToTransports = true;
			}
			
			boolean tooSlowForThis = AIUtils.getMaxSpeed(target) < ship.getEngineController().getEffectiveMaxSpeed() + 30f;

			if (target.getFluxTracker().isOverloadedOrVenting() && 
					(target.getFluxTracker().getOverloadTimeRemaining() > 3f || target.getFluxTracker().getTimeToVent() > 4f) ||
					(target.isPhased() && target.getFluxLevel() > 0.8f)) {
				timedOut = true;
			}
			
			boolean enemyInBigTrouble = false;
			// Compares the ship's own five-second hull damage mean with three times its flux
			// damage mean and with 33 per hull size ordinal of the target. A retreating ship never
			// sets this.
			if (dangerHull > dangerFlux * 3f && dangerHull > 33f * target.getHullSize().ordinal() && !retreat) {
				enemyInBigTrouble = true;
			}
			
			CombatFleetManager myManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
					
			boolean mayBackOff = (!aggressive && !reckless) || retreat;
			if (mayBackOff && !behind && !hasPhase && !enemyFleetRetreating && !target.isFighter() && switchToTransports && !timedOut &&
												  tooSlowForThis && !enemyInBigTrouble && myManager != null) {
				// weighted average of how far the other deployed ships engaging this target are from their standoff range
				float def = 0f;
				float defenseWtTotal = 0f;
				
				// Only live, non-fighter, combat allies within 7500 of the target count here. Each
				// must be aiming at this target or have no target at all.
				for (CombatFleetManager.FleetUnit m : myManager.getDeployed()) {
					Ship other = m.getShip();
					if (other == ship) continue;
					if (other.isHulk()) continue;
					if (other.isFighter()) continue;
					
					Ship otherTarget = findTarget(other);
					if (otherTarget != null && otherTarget != target) continue;
					if (other.isNonCombat(true)) continue;
					if (AIUtils.isExcluded(other, ship)) continue;
					
					float dist = Utils.distance(target.getLocation(), other.getLocation());
					float weight = AIUtils.getWeight(other);
					if (dist > 7500f) continue;
					
					// This adds each ally's distance beyond its standoff range, weighted, so def
					// becomes a weighted mean after the division below.
					def += (dist - getStandoffRange(aiTag, other)) * weight;
					defenseWtTotal += weight;
				}
				
				float dist = Utils.distance(target.getLocation(), ship.getLocation()) - getStandoffRange(aiTag, ship);
				
				float tightness = 300f;
				if (cautious) tightness = 100f;
				if (timid) tightness = 10f;
				
				if (!hasShield && !hasPhase) {
					tightness *= 0.5f;
				}
				
				if (defenseWtTotal > 0f) {
					def /= defenseWtTotal;
					// If def is 1200, dist is 500 and tightness is 300, then 700 > 300 and 1200 >
					// 300, so the ship backs off because it is well ahead of the others. If no
					// ally was counted, the flag is never set.
					if (def - dist > tightness && def > tightness) {
						aiFlags.setFlag(AIFlags.BACK_OFF, 1f);
					}
				}
			}
			
			// When the target is a fighter with a known source ship, the border check uses the
			// carrier instead.
			Ship target2 = target;
			if (target != null && target.isFighter() && target.getWing() != null && target.getWing().getSourceShip() != null) {
				target2 = target.getWing().getSourceShip();
			}
			
			// stand off from targets that are recently hiding at the map border, beyond the reach of their fighters
			if (CombatEngine.getInstance().getVeryRecentCornerCheeseTargets().contains(target2)) {
				float minRange2 = 0f;
				// The extra distance is the longest wing range minus 1500, and never below 0. It
				// is only counted when the carrier has bays and combat readiness above 0. For
				// example, a wing range of 4000 gives a minimum back-off range of 6200.
				if (!target2.getLaunchBays().isEmpty() && target2.getCurrentCR() > 0f) {
					for (com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay bay : target2.getLaunchBays()) {
						if (bay.getWing() == null) continue;
						minRange2 = Math.max(minRange2, bay.getWing().getRange() - 1500f);
					}
				}
				
				aiFlags.setFlag(AIFlags.BACK_OFF, 1f);
				aiFlags.setFlag(AIFlags.BACK_OFF_MIN_RANGE, 1f, new Float(3700 + minRange2));
				aiFlags.setFlag(AIFlags.STANDING_OFF_VS_SHIP_ON_MAP_BORDER, 1f);
			}
		}
	}
	
	/**
	 * Prefers the explicit ship target, then a Ship stored under MANEUVER_TARGET, then the nearest
	 * enemy.
	 */
	protected Ship findTarget(Ship ship) {
		if (ship.getShipTarget() != null) {
			return ship.getShipTarget();
		}
		
		Object data = ship.getAIFlags().getCustom(AIFlags.MANEUVER_TARGET);
		if (data instanceof Ship) {
			return (Ship) data;
		}

		return AIUtils.findNearestEnemy(ship, true);
	}
	
	/**
	 * Uses the attack AI's standoff range when the ship runs a BasicShipAI that has one. Otherwise
	 * it falls back to the range held in the shared context's per-ship data.
	 */
	public static float getStandoffRange(CombatAIContext aiTag, Ship ship) {
		if (ship.getAI() instanceof BasicShipAI) {
			BasicShipAI ai = (BasicShipAI) ship.getAI();
			if (ai.getAttackAI() != null) {
				return ai.getAttackAI().getStandoffRange();
			}
		}
		return aiTag.getShipData(ship).getRange();
	}
	
}
