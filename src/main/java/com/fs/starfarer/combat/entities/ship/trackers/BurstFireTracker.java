/*
 * Drives a weapon's fire cycle on top of a ChargeCycle, optionally adding a fixed-length burst
 * followed by a cooldown. Each advance call first may freeze time while the host is overloaded or
 * venting. In burst mode it then steps a READY, BURST, COOLDOWN state machine that can force the
 * trigger on or off. Next it charges energy for the frame, and finally passes the resulting
 * trigger to the ChargeCycle. The cycle calls back onChargeStateChanged, which asks the WeaponHost
 * to create or destroy the beam, so beam lifetime follows charge transitions rather than the
 * trigger directly.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.combat.systems.ChargeController.ChargeState;
import com.fs.starfarer.settings.StarfarerSettings;

public class BurstFireTracker implements ChargeCycle.Listener {
	
	public static enum FireState {
		READY, BURST, COOLDOWN;
	}
	
	public static interface WeaponHost {
		void createBeam();
		void destroyBeam();
		
		boolean deductEnergy(float amount);
		boolean isOverloadedOrVenting();
		float getTimeSpentVentingOrOverloaded();
		
		boolean usesAmmo();
		boolean deductOneAmmo();
		boolean beamExists();
		int getAmmo();
		boolean isBeamFireOnlyOnFullCharge();
	}
	
	private float burstDuration = 0f;
	private float cooldownDuration = 0f;
	private float cooldownPadding;
	private boolean hasBurstPhase = false;
	private float energyDrain;
	
	private ChargeCycle chargeCycle;
	
	private float burstTimer = 0f;
	private float remainingCooldown = 0f;
	private FireState fireState = FireState.READY;
	
	private WeaponHost host;
	
	public BurstFireTracker(float chargeDuration, float dischargeDuration, float energyDrain,
			WeaponHost host) {
		// The cooldown padding equals the discharge time, so a cooldown can't end before the
		// charge cycle has had time to wind down.
		this.cooldownPadding = dischargeDuration;
		this.chargeCycle = new ChargeCycle(chargeDuration, dischargeDuration, true, true, this);
		this.energyDrain = energyDrain;
		this.host = host;
	}
	
	public BurstFireTracker(float chargeDuration, float dischargeDuration, float burstDuration, float cooldownDuration, float energyDrain,
							WeaponHost host) {
		this.cooldownPadding = dischargeDuration;
		// The burst timer starts while the weapon is still charging, so the charge time is added
		// in: for example, charge 0.5 and burst 2 give a burstDuration of 2.5.
		this.burstDuration = burstDuration + chargeDuration;
		this.cooldownDuration = cooldownDuration;
		this.chargeCycle = new ChargeCycle(chargeDuration, dischargeDuration, true, true, this);
		this.energyDrain = energyDrain;
		this.host = host;
		this.hasBurstPhase = true;
	}
	
	public FireState getFireState() {
		return fireState;
	}
	
	public float getBurstTime() {
		return burstTimer;
	}

	public void advance(boolean triggering, float amount) {
		// Time is frozen only while the host has been overloaded or venting for less than the
		// settings pause duration, and only during a cooldown with time left and an idle charge;
		// getRemainingCooldown is non-zero only in COOLDOWN.
		if (host.isOverloadedOrVenting() && host.getTimeSpentVentingOrOverloaded() < StarfarerSettings.getOverloadCooldownPauseDuration() && getRemainingCooldown() > 0 && getChargeState() == ChargeState.IDLE) {
			amount = 0;
		}
		
		if (hasBurstPhase) {
			if (triggering && fireState == FireState.READY && !host.isOverloadedOrVenting()) {
				// Ammo is taken once per burst, at its start; with no ammo the trigger is dropped
				// and the state stays READY.
				if (host.usesAmmo() && !host.deductOneAmmo()) {
					triggering = false;
				} else {
					fireState = FireState.BURST;
					burstTimer = 0;
				}
			} else {
				// While overloaded or venting, an active charge is cut off: reset drives the
				// listener to IDLE, which destroys the beam, and the tracker enters COOLDOWN.
				if (host.isOverloadedOrVenting() && chargeCycle.getState() != ChargeState.IDLE) {
					chargeCycle.reset();
					fireState = FireState.COOLDOWN;
				}
			}
			
			float overflow = 0f;
			if (fireState == FireState.BURST) {
				burstTimer += amount;
				// Time past the end of the burst carries into the cooldown, so with burstDuration
				// 2.5 and a timer of 2.6 the cooldown starts at 0.1.
				if (burstTimer > burstDuration) {
					fireState = FireState.COOLDOWN;
					overflow = burstTimer - burstDuration;
					burstTimer = 0;
					remainingCooldown = 0;
					triggering = false;
				} else {
					// During a burst the trigger is held on whatever the player does, so the burst
					// always runs its full length.
					triggering = true;
				}
			}
			
			if (fireState == FireState.COOLDOWN) {
				triggering = false;
				remainingCooldown += amount + overflow;
				ChargeState chargeState = chargeCycle.getState();
				// READY needs both the padded time and an idle charge; with cooldown 3 and
				// discharge 1, more than 4 seconds must pass.
				if (remainingCooldown > cooldownDuration + cooldownPadding && 
								chargeState == ChargeState.IDLE) {
					burstTimer = 0;
					remainingCooldown = 0;
					fireState = FireState.READY;
				}
			}
		}
		
		// note: doesn't matter whether burst is started here or not, energy's not used during cooldown
		if (triggering) {
			float energy = energyDrain * amount;
			// Energy is drained per frame as energyDrain times amount; failing to pay, or an ammo
			// weapon sitting at READY with none left, cancels the trigger for this frame only.
			if (hasBurstPhase && fireState == FireState.READY &&
					host.usesAmmo() && host.getAmmo() <= 0) {
				triggering = false;
			} else if (!host.deductEnergy(energy)) {
				triggering = false;
			}
		}
		chargeCycle.advance(triggering, amount);
	}

	
	public float getBurstDuration() {
		return burstDuration;
	}

	public float getCooldownDuration() {
		return cooldownDuration;
	}

	public boolean hasBurstPhase() {
		return hasBurstPhase;
	}

	/**
	 * Reports time left against cooldownDuration alone, without the padding, and 0 outside
	 * COOLDOWN.
	 */
	public float getRemainingCooldown() {
		if (fireState == FireState.COOLDOWN) {
			return Math.max(0, cooldownDuration - remainingCooldown);
		}
		return 0;
	}
	
	public void setRemainingCooldown(float remainingCooldown) {
		if (fireState == FireState.COOLDOWN) {
			// Stores elapsed time so that the padded total minus elapsed equals the given value;
			// with cooldown 3, padding 1 and an input of 2, elapsed becomes 2 and
			// getRemainingCooldown then returns 1.
			this.remainingCooldown = Math.max(0, (cooldownDuration + cooldownPadding) - remainingCooldown);
		}
	}

	public float getChargeLevel() {
		ChargeState state = chargeCycle.getState();
		if (state == ChargeState.IDLE) {
			return 0f;
		} else if (state == ChargeState.ACTIVE) {
			return 1f;
		} else if (state == ChargeState.CHARGING_DOWN) {
			// The level falls from 1 to 0 while discharging and rises from 0 to 1 while charging
			// up, which is the final branch.
			return 1f - chargeCycle.getDischargeProgress();
		} else {
			return chargeCycle.getChargeProgress();
		}
	}
	
	public ChargeState getChargeState() {
		return chargeCycle.getState();
	}

	@Override
	public void onChargeStateChanged(ChargeState oldState, ChargeState newState) {
		if (newState == ChargeState.CHARGING_UP) {
			// A beam is created when charging starts from IDLE, or on reaching ACTIVE for
			// full-charge-only hosts. A restart from CHARGING_DOWN creates nothing, since the beam
			// is destroyed only on reaching IDLE.
			if (oldState == ChargeState.IDLE && !host.isBeamFireOnlyOnFullCharge() && !host.beamExists()) {
				host.createBeam();
			}
		} else if (oldState == ChargeState.CHARGING_UP && newState == ChargeState.ACTIVE) {
			if (host.isBeamFireOnlyOnFullCharge() && !host.beamExists()) {
				
				host.createBeam();
			}
		} else if (newState == ChargeState.IDLE) {
			host.destroyBeam();
		}
	}
}
