/*
 * Decides, on a throttled interval, whether to toggle the ship's phase cloak or its ship system.
 * It uses fleet orders, incoming damage, the flux budget and the position of the opposing ship
 * `other`. advance first handles charge state and distance from the target. It then derives many
 * conditions and publishes AI flags such as IN_CRITICAL_DPS_DANGER and PHASE_ATTACK_RUN to the
 * maneuver host. Last, it runs an ordered chain of checks in which the first match toggles and
 * returns. Every toggle goes through toggleCloak, which shares the sinceToggle timer and drops any
 * command issued within half a second of the previous one.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.combat.systems.ChargeController;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class PhaseCloakAI implements ShipSystemAI {

	private Ship ship;
	private final ShipwideAIFlags flags;

	private AIEvaluation attackHelper;
	private Maneuver.ManeuverHost maneuver;

	/**
	 * Throttles the decision logic in advance; it is advanced by every frame's elapsed time, but
	 * the logic below it runs only when it reports an elapsed interval.
	 */
	private IntervalTracker intervalTracker = new IntervalTracker(0.1f, 0.2f);
	private boolean usePhaseCloak;
	/**
	 * The system whose charge state is read: the phase cloak if the ship has one, otherwise the
	 * ship system. toggleCloak instead chooses by usePhaseCloak.
	 */
	private ShipSystem activeSystem;

	/**
	 * Set back to zero whenever the ship is judged under fire.
	 */
	private float sinceRetreatCheck = 2f;
	
	/**
	 * Time spent charging up or active; while it is below chargeThreshold the decision logic is
	 * skipped, so a fresh activation is not reversed at once. Both values reset while the system
	 * is inactive.
	 */
	private float chargeTime = 0f;
	private float chargeThreshold = 0.01f;
	
	/**
	 * Starts at 1 so the first toggle is not blocked by toggleCloak's 0.5 second limit.
	 */
	private float sinceToggle = 1f;
	
	/**
	 * Starts high so the first uncloak-to-attack window is open. nextAttackDelay is 10 to 20
	 * seconds at first and is rerolled to 2 to 8 seconds after each attack.
	 */
	private float sinceAttack = 100f;
	private float nextAttackDelay = 10f + (float) Math.random() * 10f;
	
	/**
	 * Latched true when flux cannot cover one more use plus half a second of upkeep. It is cleared
	 * only once available flux exceeds two uses plus two seconds of upkeep, which gives
	 * hysteresis.
	 */
	private boolean fluxShortage = false;
	
	public PhaseCloakAI(Ship ship, ShipwideAIFlags flags, Maneuver.ManeuverHost maneuver, boolean usePhaseCloak) {
		this.ship = ship;
		this.flags = flags;
		this.usePhaseCloak = usePhaseCloak;
		this.attackHelper = new AIEvaluation(ship, flags, 5000f);
		this.maneuver = maneuver;
		
		if (ship.getPhaseCloak() != null) {
			activeSystem = (ShipSystem) ship.getPhaseCloak();
		} else {
			activeSystem = (ShipSystem) ship.getSystem();
		}
	}

	public boolean isBlocked() {
		return false;
	}

	/**
	 * target supplies range, fixedness and holder; point and otherPoint are used only as null
	 * checks; other is the opposing ship and may be null.
	 */
	public void advance(float elapsed, TargetData target, Vector2f point, Vector2f otherPoint, Ship other) {
		// While defenses are disabled nothing is decided and no timer advances.
		if (ship.isDefenseDisabled()) return;
		
		
		sinceToggle += elapsed;
		sinceAttack += elapsed;
		
		ChargeController.ChargeState state = activeSystem.getChargeTracker().getState();
		boolean active = state == ChargeController.ChargeState.CHARGING_UP || state == ChargeController.ChargeState.ACTIVE;
		
		// While charging down, no command is issued.
		if (state == ChargeController.ChargeState.CHARGING_DOWN) return;
		
		if (active) {
			maneuver.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT);
		}
		
		sinceRetreatCheck += elapsed;
		if (active) {
			chargeTime += elapsed;
		} else {
			chargeThreshold = 0.01f;
			chargeTime = 0;
		}
		
		// Grace period after activation; chargeThreshold is 0.01 seconds.
		if (active && chargeTime < chargeThreshold) {
			return;
		}
		
		// The DO_NOT_USE_FLUX toggle does not return, so later checks may try to toggle again;
		// toggleCloak's 0.5 second limit drops those calls.
		if (flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_USE_FLUX) && active) {
			deactivate();
		}
		
		intervalTracker.advance(elapsed);
		if (!intervalTracker.intervalElapsed()) {
			return;
		}
		
		// A target location comes only from a CARRY_OUT_COMBAT_TASK objective that has a target
		// member. Otherwise targetAvgDist stays 0 and superDistantFromTarget is false.
		Vector2f targetLocation = null;
		CombatFleetManager fm = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		if (fm != null) {
			CombatOrders orders = fm.getTaskManager(ship.isAlly()).getOrdersForFleetMember(fm.getDeployedFleetMember(ship));
			if (orders.getType() == CombatOrders.OrderType.CARRY_OUT_COMBAT_TASK) {
				if (orders.getObjective() != null && orders.getObjective().getTargetMember() != null) {
					targetLocation = orders.getObjective().getTargetMember().getLocation();
				}
			}
		}
		
		float targetAvgDist = 0f;
		if (targetLocation != null) targetAvgDist = Utils.getDistance(ship.getLocation(), targetLocation);
		
		boolean isCloseToBattleGroup = false;
		if (ship.getAI() instanceof BasicShipAI) {
			isCloseToBattleGroup = ((BasicShipAI) ship.getAI()).isEngaged();
		}
		// Both distance tests need the ship to be not engaged and the target to have no positive
		// range or be fixed. retreatChance also needs no opponent and the ship to be phased or
		// moving faster than half its max speed.
		boolean superDistantFromTarget = !isCloseToBattleGroup && targetAvgDist > 1000f && (target.getRange() <= 0 || target.isFixed());
		
		boolean retreatChance = other == null && !isCloseToBattleGroup && (ship.isPhased() || ship.getVelocity().length() > 0.5f * ship.getMaxSpeed()) && (target.getRange() <= 0 || target.isFixed());

		
		boolean distantFromTarget = superDistantFromTarget || retreatChance;
		
		// Here an inactive ship with zero hard flux toggles. An active ship far from its target
		// toggles only above 25% hard flux and otherwise just returns. An active retreating ship
		// that is not distant falls through.
		if (distantFromTarget || ship.isRetreating()) {
			
			boolean safeFlux = ship.getHardFluxLevel() <= 0;
			boolean safeHardFlux = ship.getHardFluxLevel() <= 0.25f;
			
			if (!active) {
				if (safeFlux) {
					deactivate();
					return;
				}
			} else {
				if (!safeHardFlux && distantFromTarget) {
					deactivate();
					return;
				}
				
				if (distantFromTarget) {
					return;
				}
			}
			
		}
		
		
		// The helper gets the system's on state and a timeout of cooldown plus one second before
		// its readiness and damage values are read.
		attackHelper.setReady(activeSystem.isOn());
		attackHelper.setActive(true);
		attackHelper.setTimeout(activeSystem.getCooldown() + 1f);
		
		
		boolean vsNonCombatShip = ship.isNonCombat(true);
		boolean vsCivilianShip = other != null && other.getVariant().isNonCombat();
		// Also true for any smaller hull when this ship is not itself non-combat.
		vsCivilianShip |= other != null && ((other.getHullSize().ordinal() < ship.getHullSize().ordinal()) || vsCivilianShip) && !vsNonCombatShip;
		
		// A long vent means more than 3 seconds of overload or more than 4 seconds to vent;
		// otherSuperShort only needs overload or venting.
		boolean otherVentingLong = (other != null && other.getFluxTracker().isOverloadedOrVenting() && (other.getFluxTracker().getOverloadTimeRemaining() > 3 || other.getFluxTracker().getTimeToVent() > 4));
		boolean otherSuperShort = (other != null && other.getFluxTracker().isOverloadedOrVenting());
	
		boolean advantage = false;
		
		boolean wasReady = attackHelper.isReady();
		boolean isReady = attackHelper.isReady();
		float fluxLevel = ship.getFluxLevel();
		float range = target.getRange();
	
		float incoming = attackHelper.getIncomingDamage();
		float recent = attackHelper.getRecentDamage();
		
		float armor = ship.getArmorGrid().getArmorRating();
		if (target.getHolder() != null) {
			// With a known holder, armor is evaluated toward the holder's ship over a 90 degree
			// arc instead of the overall rating.
			armor = ship.getArmorEvaluator().evaluate(Utils.getAngle(ship.getLocation(), target.getHolder().getShip().getLocation()), 90f);
		}
		
		float otherDist = other == null ? Float.MAX_VALUE : Utils.getDistance(ship.getLocation(), other.getLocation());
		// Only the other ship's radius is scaled; for example, radii 100 and 80 give 160.
		float combinedRadius = ship.getCollisionRadius() + (other == null ? 0 : other.getCollisionRadius()) * 0.75f;
		// With no opponent, otherDist is Float.MAX_VALUE, so this is true.
		boolean outOfCollisionRange = otherDist - combinedRadius > maneuver.getAttackAI().getAttackRange() * 1.2f;
		
		boolean otherFacingAway = false;
		boolean otherFacingAwayNarrow = false;
		if (other != null) {
			float arcFront = 90f;
			float arcRear = 90f;
			if (other.getShield() != null && other.getShield().isFront()) {
				// A front shield narrows both arcs. For example, a 270 degree shield gives
				// arcFront 360 - 310 = 50 and arcRear 360 - 270 + 30 = 120, each clamped to the
				// range 25 to 120.
				arcFront = 360f - Math.min(360f, other.getShield().getArc() + 40f);
				if (arcFront < 25) arcFront = 25;
				if (arcFront > 120) arcFront = 120;
				arcRear = Math.min(360f, 360f - other.getShield().getArc() + 30f);
				if (arcRear < 25) arcRear = 25;
				if (arcRear > 120) arcRear = 120;
			}
			
			float angleToOther = Utils.getAngle(other.getLocation(), ship.getLocation());
			// The other counts as facing away when this ship lies within arcFront/2 degrees of
			// directly behind it; for example, within 45 degrees for an arc of 90.
			otherFacingAway = Utils.getAngleDifference(angleToOther, other.getFacing()) >= 180f - arcFront / 2f;
			otherFacingAwayNarrow = Utils.getAngleDifference(angleToOther, other.getFacing()) >= 180f - arcRear / 2f;
		}
		
		
		boolean overwhelmed = false;
		// Overwhelmed when incoming damage exceeds three times armor. It is also overwhelmed when
		// recent damage tops 20% of hitpoints with hull below 75%, or tops 33% outright, unless
		// the other faces narrowly away and hull is at least 25%.
		if (incoming > armor * 3f) {
			overwhelmed = true;
		} else if (((recent > ship.getHitpoints() * 0.2f && ship.getHullLevel() < 0.75f) || recent > ship.getHitpoints() * 0.33f)
				&& (!otherFacingAwayNarrow || ship.getHullLevel() < 0.25f)) {
			overwhelmed = true;
		}
	
		
		float slightArmorProtection = armor * 0.5f; 
		boolean underFire = isReady || incoming > slightArmorProtection;
		
		if (overwhelmed) {
			flags.setFlag(ShipwideAIFlags.AIFlags.IN_CRITICAL_DPS_DANGER, 0.2f);
		} else {
			flags.unsetFlag(ShipwideAIFlags.AIFlags.IN_CRITICAL_DPS_DANGER);
		}
	
		boolean attackRunFlag = maneuver.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);
		boolean attackRun = overwhelmed || attackRunFlag;
		
		// A run continues only if the other is not facing away (or is very close), the system is
		// active, and the other is not on a long vent.
		attackRun &= !otherFacingAway || otherDist < combinedRadius * 0.75f;
		attackRun &= activeSystem.isActive();
		attackRun &= !otherVentingLong;
		
		boolean attackRunFluxOK = false;
		float riskProbability = 0;
		if (other != null) {
			
			float fluxPerSecond = activeSystem.getFluxPerSecond();
			
			// point just behind the other ship
			Vector2f attackRunPoint = Utils.getDirection(other.getFacing() + 180f);
			attackRunPoint.scale(combinedRadius + 50f);
			Vector2f.add(attackRunPoint, other.getLocation(), attackRunPoint);
			float dist = Utils.getDistance(ship.getLocation(), attackRunPoint);
			float closingSpeed = AIUtils.getClosingSpeed(ship, other);
			float maxSpeed = ship.getMaxSpeedWithoutBoost() + closingSpeed / ship.getStats().getTimeMult().getModifiedValue();
			if (maxSpeed > 10) {
				// For example, a distance of 600 at a speed of 200 takes 3 seconds; upkeep of 100
				// per second on 6000 max flux then adds 0.05.
				float estTime = dist / maxSpeed;
				float extraFlux = estTime * fluxPerSecond / ship.getMaxFlux();
				float dissipation = (ship.getFluxTracker().getDissipationRate() - fluxPerSecond) * estTime / ship.getMaxFlux();
				float softFlux = ship.getFluxLevel() - ship.getHardFluxLevel();
				if (dissipation > softFlux) dissipation = softFlux;
				float endLevel = ship.getFluxLevel() + extraFlux - dissipation;
				if (endLevel <= 0.75f) {
					attackRunFluxOK = true;
					// endLevel / 0.75 * 0.75 equals endLevel, so an end level of 0.3 gives a 0.7
					// chance.
					riskProbability = 1f - endLevel / 0.75f * 0.75f;
				}
			}
		}
		
		
		// The random run is rolled at most once per PHASE_ATTACK_RUN_TIMEOUT period, which is set
		// here for 1 second, and only when nothing else has decided it.
		if (!maneuver.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_TIMEOUT)) {
			if (!attackRun && otherFacingAway == false && !attackRunFlag && overwhelmed == false && !otherVentingLong) {
				attackRun = (float) Math.random() < riskProbability;
			}
			maneuver.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_TIMEOUT, 1f);
		}
		
		// Vetoes follow: fighters, smaller hulls, flux the run cannot afford, a ship of cruiser
		// size or larger, any blocker within otherDist + 1000, or already being near attack range
		// against a matching frigate or a smaller hull when not overwhelmed.
		if (other != null) {
			if (other.isFighter()) attackRun = false;
			if (other.getHullSize().ordinal() < ship.getHullSize().ordinal()) attackRun = false;
		}
		
		if (!attackRunFluxOK) attackRun = false;
		if (ship.getHullSize().ordinal() >= ShipAPI.HullSize.CRUISER.ordinal()) attackRun = false;
		
		if (other != null) {
			int blockers = AIUtils.countBlockers(ship, other, otherDist + 1000);
			if (blockers > 0) attackRun = false;

			if (otherDist < maneuver.getAttackAI().getAttackRange() * 0.9f + combinedRadius && !overwhelmed && ((ship.isFrigate() && other.isFrigate()) || (other.getHullSize().ordinal() < ship.getHullSize().ordinal()))) {
				attackRun = false;
			}
		}

		boolean collisionRisk = false;
		if (attackRun) {
			maneuver.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);
		} else {
			maneuver.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN);
		}
		
		// The kill threshold is 150 hitpoints per hull size ordinal step. It is also met when the
		// strongest of weapon groups 0 to 4, counting only weapons whose 90 degree arc covers the
		// other ship, deals more than its hitpoints after its hull damage multiplier.
		boolean canOneShot = other != null && other.getHitpoints() < 150f * other.getHullSize().ordinal();
		if (other != null) {
			float burstDPS = 0;
			for (int i = 0; i < 5; i++) {
				WeaponGroup wg = ship.getWeaponGroup(i);
				if (wg == null) continue;
				float groupBurstDPS = 0;
				for (Weapon weapon : wg.getWeapons()) {
					if (!Utils.isInArc(weapon.getCurrAngle(), 90f, weapon.getLocation(), other.getLocation())) continue;
					float burst = weapon.getDerivedStats().getBurstDamage();
					// Weapons without burst damage fall back to the larger of per-shot damage and
					// one second of DPS.
					if (burst <= 0) {
						burst = Math.max(weapon.getDerivedStats().getDamagePerShot(), weapon.getDerivedStats().getDps() * 1f);
					}
					groupBurstDPS += burst;
				}
				if (groupBurstDPS > burstDPS) burstDPS = groupBurstDPS;
			}
			
			canOneShot |= other != null && other.getHitpoints() < burstDPS * other.getStats().getHullDamageTakenMult().getModifiedValue();
		}
		
		if (other != null && !other.isFighter()) {
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			float collDist = (ship.getCollisionRadius() + other.getCollisionRadius());
			float explosionDistance = ship.getCollisionRadius() + DamagingExplosionSpec.getShipExplosionRadius(other) + 50f;
			
			// Being within the other's explosion radius plus 50 counts as under fire and as
			// collision risk only when a kill is possible; collision risk blocks the
			// uncloak-to-attack check below.
			boolean okayRisk = canOneShot && dist < explosionDistance;
			underFire |= okayRisk;
			collisionRisk = dist < collDist || okayRisk;
			
			if (canOneShot && otherFacingAway) {
				flags.setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_FROM_BEHIND_DIST_CRITICAL, 0.5f, explosionDistance);
			}
		}
		
		
		if (otherFacingAwayNarrow && !overwhelmed && ship.getHardFluxLevel() < 0.75f) {
			maneuver.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT);
		} else {
			maneuver.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT);
		}
		
		// Uses this ship's own hull size ordinal, at 150 hitpoints per step.
		boolean lowHull = ship.getHitpoints() < 150f * ship.getHullSize().ordinal();
		
		boolean milestoneOneMoreHit = incoming > slightArmorProtection * 0.25f; 
		if (milestoneOneMoreHit && lowHull) underFire = true;
		
		float halfFluxPerSecond = activeSystem.getFluxPerSecond() * 0.5f;
		// For example, a use cost of 200 and upkeep of 100 per second need 250 available flux;
		// while active, 50 alone must be available.
		boolean cannotInterveneInTime = ship.getFluxAvailable() < activeSystem.getFluxPerUse() + halfFluxPerSecond;
		
		if (active) cannotInterveneInTime |= ship.getFluxAvailable() < halfFluxPerSecond;
		
		if (!(ship.getFluxAvailable() < activeSystem.getFluxPerUse() * 2f + halfFluxPerSecond * 4f)) {
			fluxShortage = false;
		}
		
		// An active system is toggled and the method returns either way; toggleCloak does not read
		// ventFirst.
		if (cannotInterveneInTime || (fluxShortage && !attackHelper.isReady() && !lowHull)) {
			if (cannotInterveneInTime) fluxShortage = true;
			if (active) {
				toggleCloak(true);
			}
			return;
		}
		
		boolean aimedAtOther = false;
		boolean attackBlocked = false;
		if (other != null) {
			Vector2f aimPoint = AIUtils.getAimPoint(ship, ship.getAimAccuracy(), other, 5000f);
			aimedAtOther = Utils.isInArc(ship.getFacing(), 30f, ship.getLocation(), aimPoint);
		}
		
		// not closing in on a target that is out of range
		boolean stalledLowFlux = false;
		boolean stalledModerateFlux = false;
		if (other != null && outOfCollisionRange) {
			float closingSpeed = AIUtils.getClosingSpeed(ship, other);
			float otherCruiseSpeed = other.getEngineController().getCruiseSpeed();
			if (!other.isEngineBoostActive()) {
				otherCruiseSpeed -= other.getStats().getZeroFluxSpeedBoost().getModifiedValue();
			}
			float cruiseSpeed = ship.getEngineController().getCruiseSpeed();
			if (!ship.isEngineBoostActive()) {
				cruiseSpeed -= ship.getStats().getZeroFluxSpeedBoost().getModifiedValue();
			}
			float maxClosing = Math.max(closingSpeed, cruiseSpeed - otherCruiseSpeed);
			if (closingSpeed < 20f && !ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.BACKING_OFF) && maxClosing < 20f) {
				if (ship.getHardFluxLevel() < 0.1f) stalledLowFlux = true;
				if (ship.getHardFluxLevel() < 0.3f) stalledModerateFlux = true;
			}
		}
		
		if (underFire) {
			sinceRetreatCheck = 0f;
		}
		
		// From here the checks run in order and the first match acts. First, an inactive system is
		// held off within 2 seconds of an attack when in range and not ready.
		if (!active && !wasReady && !outOfCollisionRange && sinceAttack < 2f) {
			return;
		}
		
		if (!active && underFire) {
			deactivate();
			return;
		}
		
		// No toggle while the ship system is on but below half charge.
		if (!active && !underFire && ship.getSystem() != null && ship.getSystem().isOn() && ship.getSystem().getChargeTracker().getChargeLevel() < 0.5f) {
			return;
		}
		
		if (!active && milestoneOneMoreHit && outOfCollisionRange) {
			deactivate();
			return;
		}
		
		if (!active && otherPoint != null && (outOfCollisionRange || lowHull) && ship.getFluxLevel() < 0.8f) {
			deactivate();
			return;
		}
		
		if (!active && stalledLowFlux) {
			deactivate();
			return;
		}
		
		// True when there is no opponent, or when the other is within the 60 degree arc of this
		// ship's facing.
		boolean rotate = true;
		if (other != null) {
			rotate = Utils.isInArc(ship.getFacing(), 60f, ship.getLocation(), other.getLocation());
		}
		
		// Uncloaks to attack when aimed within 30 degrees and the delay has passed; the delay is
		// rerolled to 2 to 8 seconds and sinceAttack to 0 to 1 second.
		if (active && !wasReady && !outOfCollisionRange && aimedAtOther && sinceAttack > nextAttackDelay && !attackBlocked && !overwhelmed && !attackRun && !collisionRisk) {
			nextAttackDelay = (float) Math.random() * 6f + 2f;
			sinceAttack = (float) Math.random() * 1f;
			deactivate();
			return;
		}
		
		if (active && otherVentingLong && !underFire && !outOfCollisionRange && rotate) {
			deactivate();
			return;
		}
		
		if (active && !underFire && !milestoneOneMoreHit && !stalledModerateFlux && rotate && point == null) {
			deactivate();
			return;
		}
		
		// Runs only after the grace period has passed.
		if (active && chargeTime > chargeThreshold && other == null && !underFire && rotate) {
			deactivate();
			return;
		}
	}

	/**
	 * toggleCloak issues a toggle whatever the state, so the inactive-branch calls in advance
	 * switch the system on.
	 */
	private void deactivate() {
		toggleCloak(false);
	}
	
	// issues the toggle command for the phase cloak or the ship system, at most every half second
	private void toggleCloak(boolean ventFirst) {
		// Calls made within 0.5 seconds are dropped entirely, including the DO_NOT_USE_FLUX and
		// flux-shortage toggles.
		if (sinceToggle < 0.5f) return;
		sinceToggle = 0f;
		
		ChargeController.ChargeState state = activeSystem.getChargeTracker().getState();
		boolean active = state == ChargeController.ChargeState.CHARGING_UP || state == ChargeController.ChargeState.ACTIVE;
		if (!active) {
			maneuver.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.DO_NOT_VENT);
		}
		
		// usePhaseCloak, not activeSystem, decides which tracker is used and which command is
		// sent.
		if (usePhaseCloak) {
			ship.getPhaseCloak().getChargeTracker().use();
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TOGGLE_SHIELD, null));
		} else {		
			ship.getSystem().getChargeTracker().use();
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.USE_SYSTEM, null));
		}
	}
	
	/**
	 * No reset logic; the timers, latch and flags carry over.
	 */
	public void reset() {
	
	}

	public boolean isAttackReady() {
		return attackHelper.isReady();
	}

	public AIEvaluation getAttackHelper() {
		return attackHelper;
	}

	public boolean isUsingPhaseCloak() {
		return usePhaseCloak;
	}

	public void setUsingPhaseCloak(boolean usePhaseCloak) {
		this.usePhaseCloak = usePhaseCloak;
	}

}
