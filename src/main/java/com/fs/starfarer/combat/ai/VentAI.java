/*
 * Decides, at intervals paced by an IntervalTracker, whether a ship should vent its flux, and
 * issues the vent command when it should. updateVent first tracks how long flux has stayed above
 * 70%, then weighs weapons, an AIEvaluation, threat counts, the TargetSelector's targets and other
 * enemy ships to estimate how soon danger can arrive compared with how long the vent would last.
 * Along the way it sets or clears SAFE_FROM_DANGER_TIME, SAFE_VENT, BACK_OFF and related flags on
 * the maneuver host so movement and firing logic can react. Several independent branches can each
 * call ventFlux, and most return right after.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class VentAI {
	private Ship ship;
	private TargetSelector targetSelector;
	/**
	 * Gates the costly part of updateVent; constructed with bounds 0.5 and 1.0.
	 */
	private IntervalTracker ventInterval;
	private final FlockingAI movementAI;
	/**
	 * Time flux level has stayed above 0.7 without a break; reset to zero whenever it drops to 0.7
	 * or below.
	 */
	private float fluxTimer;
	/**
	 * How long fluxTimer may run before the ship is told to back off, or may vent despite a burst
	 * that is finishing; re-rolled in [4, 10) each time flux is low.
	 */
	private float ventThreshold;
	private final com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverHost maneuver;
	/**
	 * Evaluation built with flux and movement allowed; given the vent duration on each check and
	 * consulted for abort and expected damage.
	 */
	private com.fs.starfarer.combat.ai.AIEvaluation fluxHelper;

	public VentAI(Ship ship, TargetSelector targetSelector, FlockingAI movementAI, com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverHost maneuver, com.fs.starfarer.api.combat.ShipwideAIFlags flags) {
		this.ventInterval = new IntervalTracker(0.5f, 1.0f);
		this.fluxTimer = 0.0f;
		this.ventThreshold = (float) Math.random() * 6.0f + 4.0f;
		this.ship = ship;
		this.targetSelector = targetSelector;
		this.movementAI = movementAI;
		this.maneuver = maneuver;
		this.fluxHelper = new com.fs.starfarer.combat.ai.AIEvaluation(ship, flags);
		this.fluxHelper.setAllowFlux(true);
		this.fluxHelper.setAllowMove(true);
	}

	public void updateVent(float amount, Ship target) {
		// Nothing to decide while already overloaded or venting, when the DO_NOT_VENT flag is set,
		// or while the travel drive is on.
		if (ship.getFluxTracker().isOverloadedOrVenting() || maneuver.getAIFlags().hasFlag(AIFlags.DO_NOT_VENT) || ship.isTravelDriveOn()) {
			return;
		}
		// Runs on every call, before the interval gate, so fluxTimer measures real elapsed time
		// rather than the number of checks.
		if (ship.getFluxLevel() > 0.7f) {
			fluxTimer += amount;
		} else {
			ventThreshold = (float) Math.random() * 6.0f + 4.0f;
			fluxTimer = 0.0f;
		}
		ventInterval.advance(amount);
		if (!ventInterval.intervalElapsed()) {
			return;
		}

		// Determine if ship has PD, a ready weapon, or a burst in progress
		boolean nonCombat = ship.isNonCombat( true );
		boolean havePD = false;
		boolean readyWeapon = false;
		float timeToVent = ship.getFluxTracker().getTimeToVent();
		// Time dissipation alone would need to clear current flux; the floor of 1 keeps a zero
		// dissipation rate from dividing by zero. Example: 1000 flux at 200 per second gives 5, so
		// a vent reported at 8 is treated as 5.
		float timeToFinishDissipation = ship.getFluxTracker().getCurrFlux() / Math.max(1.0f, ship.getFluxTracker().getDissipationRate());
		if (timeToVent > timeToFinishDissipation) {
			timeToVent = timeToFinishDissipation;
		}
		// Despite the name, a flux amount: what is free now plus what dissipation frees by the end
		// of the vent; a weapon counts as ready if its cooldown ends by then and a shot costs less
		// than this.
		float fluxPerSec = ship.getFluxAvailable() + timeToVent * ship.getFluxTracker().getDissipationRate();
		boolean finishingBurst = false;
		boolean ventingBurst = false;
		float totalFluxRate = 0.0f;
		for (WeaponAPI w : ship.getUsableWeapons()) {
			Weapon wm = (Weapon) w;
			if (wm.hasAIHint(WeaponAPI.AIHints.PD)) {
				havePD = true;
			}
			if (w.getCooldownRemaining() <= timeToVent && w.getFluxCostToFire() < fluxPerSec) {
				readyWeapon = true;
			}
			// finishingBurst: some weapon is firing with under 2 seconds of cooldown left;
			// ventingBurst: some weapon is mid-burst.
			finishingBurst |= wm.isFiring() && wm.getCooldownRemaining() < 2.0f;
			ventingBurst |= wm.isFiring() && wm.isInBurst();
			totalFluxRate += wm.getDerivedStats().getFluxPerSecond();
		}
		// Weapon flux output compared with dissipation scaled by 1.5 minus flux level; at 50% flux
		// and 300 dissipation, weapons must produce under 300 per second for this to hold.
		boolean fluxLowerThanDissipation = totalFluxRate < ship.getFluxTracker().getDissipationRate() * (1.5f - ship.getFluxLevel());
		if (!havePD && !readyWeapon && !ventingBurst) {
			// No weapon can fire before the vent ends and the system is not in use
			if (!fluxLowerThanDissipation && ship.getFluxLevel() > 0.1f && !nonCombat && (ship.getSystem() == null || ship.getSystem().getCooldownRemaining() >= timeToVent && !ship.getSystem().isActive() || ship.getSystem().getSpec().getAIHints().getMinUseTime() <= 0.0f)) {
				ventFlux();
			}
		}
		// Counts as shielding only when the movement AI has an avoidance vector and the shield AI
		// reports its shield up.
		boolean shielding = movementAI.getAvoidanceVector() != null && maneuver.getShieldAI() != null && maneuver.getShieldAI().isShielding();
		fluxHelper.setVentTime(timeToVent);
		fluxHelper.evaluate();
		float expectedDamage = fluxHelper.getExpectedDamage();
		// The evaluation vetoes any further venting decision on this check.
		if (fluxHelper.shouldAbort()) {
			boolean shouldBackOff2 = true;
			return;
		}
		// A hull with no shield, no phase cloak and no defense type cannot be shielding.
		if (ship.getShield() == null && ship.getPhaseCloak() == null && ship.getHullSpec().getDefenseType() == ShieldAPI.ShieldType.NONE) {
			shielding = false;
		}
		// Uses the tracker's full vent time, not the dissipation-capped timeToVent.
		boolean ventSoon = ship.getFluxTracker().getTimeToVent() < 3.0f;
		float timeWithoutDanger = 2.0f;

		// leave time to raise the shield again after venting
		if (ship.getShield() != null) {
			float t = ship.getShield().getUnfoldTime();
			// Omni shields are charged half their unfold time; example: unfold 1.0 on an omni
			// shield makes the window 2.5.
			if (ship.getShield().isOmni()) {
				t *= 0.5f;
			}
			timeWithoutDanger += t;
		}
		int numThreats = AIUtils.countThreats(ship, timeToVent + timeWithoutDanger);
		// Any threat counted inside the vent plus recovery window ends the check without venting
		// or touching flags.
		if (numThreats > 0) {
			return;
		}

		// True whenever the movement AI has an avoidance vector, which blocks the disengage and
		// back-off branches.
		boolean range = movementAI.getAvoidanceVector() != null;
		// The limit scales by 150 per hull-size ordinal step; ordinal 2 means under 300 hitpoints,
		// and ordinal 0 makes weak impossible.
		boolean weak = ship.getHitpoints() < 150.0f * ship.getHullSize().ordinal();
		// Copied so the current target's entry can be replaced without altering the selector's own
		// list.
		List<TargetSelector.TargetInfo> targets = new ArrayList<>(targetSelector.getTargets());
		boolean canPushTarget = true;
		boolean targetingSafe = true;
		if (target != null || targetSelector.getPrimaryTarget() != null) {
			if (target == null) {
				// With no explicit target, the selector's primary target stands in.
				target = targetSelector.getPrimaryTarget().getShip();
			}
			Vector2f v = Vector2f.sub(ship.getLocation(), target.getLocation(), new Vector2f());
			Utils.normalise(v);
			Vector2f facing = Utils.getUnitVector(target.getFacing());
			Vector2f svel = new Vector2f(target.getVelocity());
			Utils.normalise(svel);
			// Cosine between the target's facing and the direction from target to this ship; above
			// 0.71, about 45 degrees, this ship is near the target's nose, which sets
			// canPushTarget.
			float angle = Vector2f.dot(v, facing);
			boolean behindTarget = false;
			if (angle < -0.25f) {
				behindTarget = true;
			}
			canPushTarget = angle > 0.71f;
			for (TargetSelector.TargetInfo info : targets) {
				if (info.getShip() == target) {
					targets.remove(info);
					// Only the first match is removed, and the loop stops at once so the list is
					// never modified while iteration continues.
					break;
				}
			}
			// A fresh evaluation of the target replaces any older entry, so the standoff and
			// damage used below reflect its current state.
			TargetSelector.TargetInfo info2 = maneuver.getThreatEvaluator().evaluate(target);
			targets.add(info2);
			float targetTimeToVent = 0.0f;
			if (target.getFluxTracker().isVenting()) {
				targetTimeToVent = target.getFluxTracker().getTimeToVent();
			} else if (target.getFluxTracker().isOverloaded()) {
				targetTimeToVent = target.getFluxTracker().getOverloadTimeRemaining();
			}
			float distance = Utils.distance(ship.getLocation(), target.getLocation());
			float radiusSum = ship.getCollisionRadius() + target.getCollisionRadius();
			// Unsafe when the target sits within its standoff plus both radii plus 100 and will
			// recover from its own vent or overload before this ship finishes venting.
			if (distance < info2.getStandoff() + radiusSum + 100.0f && targetTimeToVent < timeToVent) {
				targetingSafe = false;
			}
		}
		float safeTime = 1000.0f;
		boolean haveSafeVentTime = false;
		boolean someoneBehind = false;
		boolean checkBehind = true;
		boolean noThreats = false;
		if (checkBehind) {
			// enemies outside the target list that could reach us before the vent ends
			float checkRange;
			List<Ship> allThreats = CombatEngine.getInstance().getObjects().getList(Ship.class);
			float closestTransit = 1000.0f;
			for (Ship enemy : allThreats) {
				// Skips non-leader wing fighters, hulks, shuttle pods, friendly ships and anything
				// already in the target list, which the second loop handles.
				if ((enemy.isFighter() && enemy.getWing() != null && !enemy.getWing().isLeader(enemy)) || enemy.isHulk() || enemy.isShuttlePod() || enemy.getOwner() == ship.getOwner() || targetSelector.getTargetInfo(enemy) != null) {
					continue;
				}
				float distance = Utils.distance(ship.getLocation(), enemy.getLocation());
				// Detection radius grows 200 per hull-size ordinal step from 1200 at ordinal 1;
				// ordinal 3 gives 1600.
				checkRange = (float) (1200 + 200 * (enemy.getHullSize().ordinal() - 1));
				float enemyVentTime = 0.0f;
				if (enemy.getFluxTracker().isVenting()) {
					enemyVentTime = enemy.getFluxTracker().getTimeToVent();
				} else if (enemy.getFluxTracker().isOverloaded()) {
					enemyVentTime = enemy.getFluxTracker().getOverloadTimeRemaining();
				}
				ShipSystem system = enemy.getSystem();
				// An enemy is assumed to use its system if it comes off cooldown before the vent
				// ends, has ammo when it uses ammo, is combat-capable unless this ship is not, and
				// has under 3 seconds of venting or overload left.
				boolean useSystemBenefit = system != null && system.getCooldownRemaining() < timeToVent && (!system.usesAmmo() || system.getAmmo() > 0) && (!enemy.isNonCombat(false) || nonCombat) && enemyVentTime < 3.0f;
				if (useSystemBenefit) {
					distance -= system.getSpec().getAIHints().getRangeBonus();
				}
				if (distance > checkRange) {
					continue;
				}
				float enemyPursuitSpeed = AIUtils.getPursuitSpeed(ship, enemy);
				float enemySpeed = enemy.getEngineController().getCruiseSpeed();
				// Zero-flux boost is removed unless already active, so both speeds compare
				// sustained cruise.
				if (!enemy.isEngineBoostActive()) {
					enemySpeed -= enemy.getStats().getZeroFluxSpeedBoost().getModifiedValue();
				}
				// Phase ships with hard flux under 20% are assumed twice as fast.
				if (enemy.getPhaseCloak() != null && enemy.getHardFluxLevel() < 0.2f) {
					enemySpeed *= 2.0f;
				}
				if (useSystemBenefit) {
					enemySpeed += system.getSpec().getAIHints().getSpeedBonus();
				}
				float mySpeed = ship.getEngineController().getCruiseSpeed();
				if (!ship.isEngineBoostActive()) {
					mySpeed -= ship.getStats().getZeroFluxSpeedBoost().getModifiedValue();
				}
				// Closing speed is the larger of the pursuit estimate and the raw speed
				// difference.
				float speed = Math.max(enemyPursuitSpeed, enemySpeed - mySpeed);
				// An enemy inside two thirds of its check range counts as behind at once; with
				// checkRange 1200 that is 804 units, and the loop stops.
				float clearDistance = distance - checkRange * 0.67f;
				if (clearDistance < 0.0f) {
					someoneBehind = true;
					break;
				}
				if (speed > 0.0f) {
					// Time spent venting or overloaded is added before the enemy can start
					// closing. Example: 300 units to clear at 100 per second plus 1 second of
					// overload gives 4, which counts only if the vent lasts longer.
					float transitTime = clearDistance / speed + enemyVentTime;
					if (transitTime < timeToVent) {
						someoneBehind = true;
						if (transitTime < closestTransit) {
							closestTransit = transitTime;
						}
					}
				}
			}
			if (!someoneBehind) {
				noThreats = true;
			}
			// Second pass over the selector's targets, including the refreshed current target,
			// finding the earliest time any of them can reach its standoff.
			for (TargetSelector.TargetInfo enemy : targets) {
				float angle = Utils.getDirection(ship.getLocation(), enemy.getShip().getLocation());
				// Armor estimated over a 60-degree arc facing the enemy, then the enemy's damage
				// reduced by the armor multiplier.
				float armor = ship.getArmorEvaluator().estimateArmor(angle, 60.0f);
				float prot = ArmorGrid.computeDamageMultiplier(enemy.getDamage(), armor);
				// An enemy is ignored when its armored hit is under 10% of armor; a smaller or
				// non-combat enemy is also ignored when its hit is under 25% of armor and expected
				// damage over max(10 times vent time, 3) stays below hull.
				float actualDamage = enemy.getDamage() * prot;

				// equal-size or larger combat ships always count as a threat
				boolean willDamage = enemy.getShip().getHullSize().ordinal() >= ship.getHullSize().ordinal() && !enemy.getShip().isNonCombat(false);

				// skip enemies whose damage is negligible against our armor and hull
				if (actualDamage < armor * 0.1f || (!willDamage && (expectedDamage * prot * Math.max(timeToVent * 10.0f, 3.0f) < ship.getHitpoints() && actualDamage < armor * 0.25f))) {
					continue;
				}
				noThreats = false;
				// checkRange is reused here as the plain distance to this enemy.
				checkRange = Utils.distance(ship.getLocation(), enemy.getShip().getLocation());
				float enemyVentTime = 0.0f;
				if (enemy.getShip().getFluxTracker().isVenting()) {
					enemyVentTime = enemy.getShip().getFluxTracker().getTimeToVent();
				} else if (enemy.getShip().getFluxTracker().isOverloaded()) {
					enemyVentTime = enemy.getShip().getFluxTracker().getOverloadTimeRemaining();
				}
				ShipSystem system2 = enemy.getShip().getSystem();
				boolean useSystemBenefit2 = system2 != null && system2.getCooldownRemaining() < timeToVent && (!system2.usesAmmo() || system2.getAmmo() > 0) && (!enemy.getShip().isNonCombat(false) || nonCombat) && enemyVentTime < 3.0f;
				if (useSystemBenefit2) {
					checkRange -= enemy.getShip().getSystem().getSpec().getAIHints().getRangeBonus();
				}
				float radiusSum2 = ship.getCollisionRadius() + enemy.getShip().getCollisionRadius();
				float speed2 = AIUtils.getPursuitSpeed(ship, enemy.getShip());
				float enemySpeed2 = enemy.getShip().getEngineController().getCruiseSpeed();
				if (!enemy.getShip().isEngineBoostActive()) {
					enemySpeed2 -= enemy.getShip().getStats().getZeroFluxSpeedBoost().getModifiedValue();
				}
				if (enemy.getShip().getPhaseCloak() != null && enemy.getShip().getHardFluxLevel() < 0.2f) {
					enemySpeed2 *= 2.0f;
				}
				if (useSystemBenefit2) {
					enemySpeed2 += enemy.getShip().getSystem().getSpec().getAIHints().getSpeedBonus();
				}
				float mySpeed2 = ship.getEngineController().getCruiseSpeed();
				if (!ship.isEngineBoostActive()) {
					mySpeed2 -= ship.getStats().getZeroFluxSpeedBoost().getModifiedValue();
				}
				float speed3 = Math.max(speed2, enemySpeed2 - mySpeed2);
				// Distance left before the enemy reaches its standoff, with both radii added and
				// 75 units of slack removed.
				float clearDistance2 = checkRange - (enemy.getStandoff() + radiusSum2 - 75.0f);
				// 900 stands for never arriving when the enemy cannot close; a negative result is
				// clamped to 0.
				float transitTime2 = 900.0f;
				if (speed3 > 0.0f) {
					transitTime2 = clearDistance2 / speed3 + enemyVentTime;
					if (transitTime2 < 0.0f) {
						transitTime2 = 0.0f;
					}
				}
				// Arrival is pulled to one second before the enemy's time to kill when that is
				// sooner.
				if (enemy.getTimeToKill() - 1.0f < transitTime2) {
					transitTime2 = enemy.getTimeToKill() - 1.0f;
				}
				// safeTime is the earliest arrival, or 0 once an enemy is inside its standoff.
				if (transitTime2 < safeTime && clearDistance2 > 0.0f) {
					safeTime = transitTime2;
					haveSafeVentTime = true;
				} else if (clearDistance2 <= 0.0f) {
					safeTime = 0.0f;
					haveSafeVentTime = true;
				}
			}
			// No target passed the damage filter and no enemy was behind, so safeTime is put one
			// second past the vent and the vent checks can pass.
			if (noThreats) {
				safeTime = timeToVent + 1.0f;
				haveSafeVentTime = true;
			}
		}
		boolean outOfRange = false;
		if (target != null) {
			// Only the target's radius is scaled by 0.75, because multiplication binds before
			// addition; out of range means beyond 1.2 times attack range.
			float effectiveDistance = (target == null ? Float.MAX_VALUE : Utils.distance(ship.getLocation(), target.getLocation())) - (ship.getCollisionRadius() + (target == null ? 0.0f : target.getCollisionRadius()) * 0.75f);
			if (effectiveDistance > maneuver.getAttackAI().getAttackRange() * 1.2f) {
				outOfRange = true;
			}
		}
		boolean targetWeak = target != null && target.getHitpoints() < 150.0f * target.getHullSize().ordinal();
		// The target is soft when venting or overloaded, or above 80% flux while also weak by the
		// same hitpoint rule.
		boolean targetIsBlowingSoft = target != null && (target.getFluxTracker().isOverloadedOrVenting() || (target.getFluxLevel() > 0.8f && targetWeak));
		boolean iHaveFluxAdvantage = target != null && ship.getFluxAvailable() > target.getFluxAvailable();
		boolean targetHasHighFlux = target != null && target.getFluxLevel() > 0.8f;
		// Guarding the target's vulnerable moment only matters when a weapon is ready and the
		// target is in range.
		boolean targetProtectedFromLosingSoft = targetIsBlowingSoft & readyWeapon;
		if (outOfRange) {
			targetProtectedFromLosingSoft = false;
		}
		boolean systemActive = ship.getSystem() != null && ship.getSystem().isActive();
		// The flag lets venting cut an active system short.
		if (maneuver.getAIFlags().hasFlag(AIFlags.OK_TO_CANCEL_SYSTEM_USE_TO_VENT)) {
			systemActive = false;
		}
		if (!checkBehind) {
			safeTime = fluxHelper.getSafeTime();
			boolean hasSafeTime = safeTime < 1000.0f;
			haveSafeVentTime = true;
			someoneBehind = false;
		}
		if (haveSafeVentTime && safeTime > 2.0f && !weak && !someoneBehind && !shielding) {
			// Published with duration 1 and value safeTime minus 1 as a margin, only when safeTime
			// exceeds 2.
			maneuver.getAIFlags().setFlag(AIFlags.SAFE_FROM_DANGER_TIME, 1.0f, new Float(safeTime - 1.0f));
		} else {
			maneuver.getAIFlags().unsetFlag(AIFlags.SAFE_FROM_DANGER_TIME);
		}
		// SAFE_VENT also requires real threats to exist and to arrive after the vent ends.
		if (haveSafeVentTime && !noThreats && safeTime > timeToVent && !weak && !someoneBehind && !shielding) {
			maneuver.getAIFlags().setFlag(AIFlags.SAFE_VENT, timeToVent);
		} else {
			maneuver.getAIFlags().unsetFlag(AIFlags.SAFE_VENT);
		}

		// No threat can reach us before the vent is over
		if (haveSafeVentTime && safeTime > timeToVent && !weak && (!targetProtectedFromLosingSoft || (ventSoon && outOfRange)) && !someoneBehind && !systemActive && !shielding && (!finishingBurst || fluxTimer > ventThreshold) && ship.getFluxLevel() > 0.1f) {
			// This branch also needs no burst about to finish unless fluxTimer has passed
			// ventThreshold, no active system, no shielding and over 10% flux.
			ventFlux();
			if (noThreats && timeToVent < 3.0f) {
				// A short vent with no threats tells movement not to back off for the vent's
				// duration.
				ship.getAIFlags().setFlag(AIFlags.DO_NOT_BACK_OFF, timeToVent);
				return;
			} else {
				return;
			}
		}
		// Disengage vent: short vent, disengaging allowed, target neither protected, high on flux
		// nor ahead on free flux, no damage in the last half second or incoming, flux above 20%,
		// no avoidance or shield, and this ship either near the target's facing or the target
		// unable to recover first.
		if (ventSoon && targetSelector.canDisengage() && !targetProtectedFromLosingSoft && !iHaveFluxAdvantage && !targetHasHighFlux && ship.getSinceLastDamageTaken() > 0.5f && !systemActive && !maneuver.getAIFlags().hasFlag(AIFlags.HAS_INCOMING_DAMAGE) && ship.getFluxTracker().getFluxLevel() > 0.2f && !range && !shielding && (canPushTarget || targetingSafe)) {
			maneuver.getAIFlags().setFlag(AIFlags.SAFE_VENT, timeToVent);
			ventFlux();
			return;
		}

		// We've been sitting on high flux for too long
		if (fluxTimer > ventThreshold && !weak && !targetSelector.isRetreating() && ship.getMinFluxLevel() > 0.5f && !shielding && !range) {
			maneuver.getAIFlags().setFlag(AIFlags.BACK_OFF);
			maneuver.getAIFlags().setFlag(AIFlags.DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS);
			return;
		}
		boolean hilo = false;
		CombatFleetManager fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		if (fleetManager != null) {
			fleetManager.getDeployedFleetMember(ship);
		}
		// Shielding ships go no further.
		if (hilo || shielding) {
			return;
		}
		float maxMountSize = 0.0f;
		float destroyedMountSize = 0.0f;
		for (WeaponSlotRenderer sr : ship.getModules()) {
			if (sr instanceof Weapon) {
				Weapon w2 = (Weapon) sr;
				float mountSize = 0.0f;
				// Mounts are weighted small 1, medium 3, large 7; two large and four small make
				// 18, and one disabled large gives a ratio of 7/18, about 0.39.
				switch (w2.getSize()) {
					case MEDIUM:
						mountSize = 3.0f;
						break;
					case LARGE:
						mountSize = 7.0f;
						break;
					case SMALL:
						mountSize = 1.0f;
						break;
				}
				maxMountSize += mountSize;
				if (w2.isDisabled()) {
					destroyedMountSize += mountSize;
				}
			}
		}
		float disabledMountRatio = 0.0f;
		if (maxMountSize > 0.0f) {
			disabledMountRatio = destroyedMountSize / maxMountSize;
		}
		float desperationThreshold = 0.95f;
		// 0.95 drops to 0.855 with no pressure, and by a further quarter when over 25% of mount
		// weight is disabled (0.855 becomes about 0.64); a weak ship under pressure uses 0.99
		// regardless.
		if (targetSelector.getPressure() == 0.0f) {
			desperationThreshold *= 0.9f;
		}
		if (disabledMountRatio > 0.25f) {
			desperationThreshold *= 0.75f;
		}
		if (weak && targetSelector.getPressure() != 0.0f) {
			desperationThreshold = 0.99f;
		}
		boolean desperate = ship.getFluxLevel() > desperationThreshold && ship.getMinFluxLevel() > desperationThreshold - 0.1f;
		// desperate venting is switched off
		boolean allowDesperateVent = false;
		if (allowDesperateVent && !ship.isEMPed() && !weak && !havePD && !shielding && !targetProtectedFromLosingSoft) {
			ventFlux();
			return;
		}
		// Matches a venting target: every listed condition blocks. It vents only with flux above
		// 65%, min flux above 50% or flux above 80%, no PD, not shielding, EMPed, retreating or
		// weak, our vent ending between 1 second before and 3 after the target's, and a roll above
		// 0.75; a target at 4 allows vent times in (3, 7).
		if ((target == null || !target.getFluxTracker().isVenting() || ship.getFluxLevel() <= 0.65f || havePD || shielding || ship.isEMPed() || targetSelector.isRetreating() || (ship.getMinFluxLevel() <= 0.5f && ship.getFluxLevel() <= 0.8f) || weak || ship.getFluxTracker().getTimeToVent() >= target.getFluxTracker().getTimeToVent() + 3.0f || ship.getFluxTracker().getTimeToVent() <= target.getFluxTracker().getTimeToVent() - 1.0f || ((float) Math.random()) <= 0.75f)) {
			return;
		}
		ventFlux();
	}

	// orders the ship to vent its flux
	private void ventFlux() {
		ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.VENT_FLUX, null));
	}

}
