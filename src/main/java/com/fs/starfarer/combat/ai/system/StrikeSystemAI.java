/*
 * Chooses when to fire a strike-style ship system at the current target, on a throttled timer. It
 * first checks the ship itself: no cooldown, ammo left, not overloaded or venting. It then checks
 * the target: visible through fog of war, and not a hulk, phased or a fighter. It also requires a
 * critical phase-attack flag to be absent, a 1500-unit reach cap and a flux budget. It fires when
 * weapons reach or a phase attack run is well placed, or when a combat ship sits near the target.
 */
package com.fs.starfarer.combat.ai.system;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AIEvaluation;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class StrikeSystemAI implements SystemAI {
	
	private ShipwideAIFlags flags;

	private Ship ship;
	private final ThreatEvaluator threatEval;
	private IntervalTracker tracker = new IntervalTracker(0.25f, 0.5f);
	private ShipSystem system;
	private final AttackAIModule attackAI;
	private final FlockingAI movementAI;
	private AIEvaluation shipAI;
	
	public StrikeSystemAI(Ship ship, ShipwideAIFlags flags, ThreatEvaluator threatEval, AttackAIModule attackAI,
						  FlockingAI movementAI) {
		this.flags = flags;
		this.ship = ship;
		this.threatEval = threatEval;
		this.attackAI = attackAI;
		this.movementAI = movementAI;
		shipAI = new AIEvaluation(ship, flags);
		shipAI.setRetreatFirst(true);
		shipAI.setIgnoreFighters(true);
		shipAI.setIgnoreMissiles(true);
		
		system = ship.getSystem();
	}

	
	public void advance(float amount, Vector2f location, Vector2f velocity, Ship target) {
		tracker.advance(amount);
		if (tracker.intervalElapsed()) {
			if (system.getCooldownRemaining() > 0) return;
			if (system.isOutOfAmmo()) return;
			if (ship.getFluxTracker().isOverloadedOrVenting()) return;
			
			FogOfWar fow = CombatEngine.getInstance().getFogOfWar(ship.getOriginalOwner());
			
			// A target hidden by this side's fog of war is treated as no target, so the system is
			// never used on it.
			if (target != null && fow != null && !fow.isVisible(target)) {
				target = null; 
			}
			if (target == null || target.isHulk() || target.isPhased() || target.isFighter()) {
				return;
			}
			
			if (flags.hasFlag(AIFlags.PHASE_ATTACK_RUN_FROM_BEHIND_DIST_CRITICAL)) {
				return;
			}
			
			boolean ventingWillEndSoon = false;
			if (target.getFluxTracker().isOverloadedOrVenting()) {
				if (target.getFluxTracker().getOverloadTimeRemaining() > 3f ||
					target.getFluxTracker().getTimeToVent() > 4f) {
					ventingWillEndSoon = true;
				}
			}
			
			float dist = Utils.getDistance(ship.getLocation(), target.getLocation());
			// Example: radii of 100 and 200 give a range of 225, so a target 1300 away totals 1525
			// and is rejected.
			float range =  0.75f * (ship.getCollisionRadius() + target.getCollisionRadius()); 
			if (dist + range > 1500f) {
				return;
			}
			
			// Skips use when one more activation would push flux past 75 percent. The exception is
			// a system whose single use costs 75 percent or more of max flux, which this test
			// would otherwise always block. Example: flux level 0.6 and cost 0.2 give 0.8, so the
			// system waits. A cost of 0.8 passes the second test and may fire.
			if (ship.getFluxLevel() + system.getFluxPerUse() / ship.getMaxFlux() > 0.75f &&
				system.getFluxPerUse() / ship.getMaxFlux() < 0.75f) {
				return;
			}
			
			boolean threat = false;
			if (AIUtils.getThreatLevel(ship, target) > 5) {
				threat = true;
			}
			boolean willHitShield = true;
			boolean currentDPSDangerTarget = false;
			// Marks the target when it is the ship's most dangerous threat while the ship is in
			// critical DPS danger. This blocks the range-based firing path below.
			if (flags.hasFlag(AIFlags.IN_CRITICAL_DPS_DANGER) && threatEval.getMostDangerous() != null &&
				threatEval.getMostDangerous().getShip() == target) {
				currentDPSDangerTarget = true;
			}
			
			boolean canUse = false;
			// The system counts as usable when the attack module's effective range covers the
			// distance plus the radius allowance, or when the phase attack run flag reports a good
			// spot.
			if (attackAI.getEffectiveRange() >= dist + range |
				flags.hasFlag(AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT)) {
				canUse = true;
			}
			
			// Searches around the target within 1500 plus its collision radius for the nearest
			// ship the helper returns.
			Ship potentialBackup = AIUtils.findNearestEnemyNear(target, target.getLocation(),
														  1500f + target.getCollisionRadius(),
														  ship);
			
			// Because && binds tighter than ||, either branch alone fires the system. One is the
			// usable-range branch with the target not being the critical DPS danger. The other is
			// a found ship that is not non-combat.
			if (canUse && willHitShield && !currentDPSDangerTarget ||
				potentialBackup != null && !potentialBackup.isNonCombat(true)) {
				
				if (target.isShieldOn() || target.isPhased()) {
					// Before issuing the command against a shielded or phased target, sets
					// DELAY_STRIKE_FIRE for half the system's charge-up duration.
					flags.setFlag(AIFlags.DELAY_STRIKE_FIRE, system.getChargeUpDur() * 0.5f);
				}
				
				ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.USE_SYSTEM, null));
				return;
			}
		}
	}

	

	public ShipSystem getSystem() {
		return system;
	}




}
