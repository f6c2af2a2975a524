/*
 * Times a charge that moves from IDLE to CHARGING_UP, then ACTIVE, then CHARGING_DOWN and back to
 * IDLE, driven by a trigger flag each advance. Time left over after a state completes is kept and
 * added to the next advance. A charge cancelled midway turns into an equivalent discharge, and
 * back again, so the level stays continuous. Every transition goes through notifyListener, except
 * setState.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.combat.systems.ChargeController.ChargeState;

public class ChargeCycle {

	private float chargeDuration;
	private float dischargeDuration;
	
	private float chargeTime = 0f;
	private float overflow = 0f;
	
	private boolean dischargeOnRelease = true;
	private boolean restartWhileDischarging = true;
	
	private ChargeState state = ChargeState.IDLE;
	
	private Listener listener;
	
	public ChargeCycle(float chargeDuration, float dischargeDuration, boolean dischargeOnRelease, boolean restartWhileDischarging,
					   Listener listener) {
		this.chargeDuration = chargeDuration;
		this.dischargeDuration = dischargeDuration;
		this.dischargeOnRelease = dischargeOnRelease;
		this.restartWhileDischarging = restartWhileDischarging;
		
		this.listener = listener;
	}
	
	public ChargeState getState() {
		return state;
	}

	public void advance(boolean triggering, float amount) {
		// Leftover time from last call's completed transition is spent now; if the cycle is idle
		// and untriggered, it is dropped.
		amount += overflow;
		overflow = 0f;
		
		if (state == ChargeState.IDLE && !triggering) return;
		
		if (triggering && (state == ChargeState.IDLE || (state == ChargeState.CHARGING_DOWN && restartWhileDischarging))) {
			ChargeState oldState = state;
			state = ChargeState.CHARGING_UP;
			if (oldState == ChargeState.CHARGING_DOWN) {
				// Restarting mid-discharge keeps the level continuous. With charge 2 and discharge
				// 1, a chargeTime of 0.25 is discharge progress 0.25, level 0.75, so chargeTime
				// becomes 0.75 times 2, which is 1.5.
				chargeTime = (1f - getDischargeProgress()) * chargeDuration;
			} else {
				chargeTime = 0f;
			}
			notifyListener(oldState, state);
		} else if (!triggering && state == ChargeState.CHARGING_UP) {
			cancelCharge();
		} else if (!triggering && state == ChargeState.ACTIVE) {
			// Discharge always starts from zero after a full charge.
			state = ChargeState.CHARGING_DOWN;
			chargeTime = 0f;
			notifyListener(ChargeState.ACTIVE, state);
		}
		
		if (state == ChargeState.IDLE) return;

		if (state == ChargeState.CHARGING_UP) {
			chargeTime += amount;
			// With charge 1, a chargeTime of 0.9 plus a 0.3 step reaches 1.2; the extra 0.2 is
			// stored and used next advance, not in the same call.
			if (chargeTime >= chargeDuration) {
				overflow = chargeTime - chargeDuration;
				state = ChargeState.ACTIVE;
				notifyListener(ChargeState.CHARGING_UP, state);
			}
		}
		
		// This runs in the same call after cancelCharge switches to CHARGING_DOWN, so the frame's
		// time is applied to the new discharge.
		if (state == ChargeState.CHARGING_DOWN) {
			chargeTime += amount;
			if (chargeTime >= dischargeDuration) {
				overflow = chargeTime - dischargeDuration;
				state = ChargeState.IDLE;
				notifyListener(ChargeState.CHARGING_DOWN, state);
			}
		}
	}
	
	/**
	 * Always notifies the listener, even when the state was already IDLE.
	 */
	public void reset() {
		ChargeState oldState = state;
		state = ChargeState.IDLE;
		chargeTime = 0f;
		overflow = 0f;
		notifyListener(oldState, state);
	}
	
	private void cancelCharge() {
		// Charge progress p becomes discharge time (1 - p) times dischargeDuration: with charge 2,
		// chargeTime 0.5 and discharge 1, chargeTime becomes 0.75, level 0.25 on both sides. With
		// nothing charged, or no discharge on release, it goes straight to IDLE.
		if (dischargeOnRelease && chargeTime > 0) {
			state = ChargeState.CHARGING_DOWN;
			chargeTime = (1f - getChargeProgress()) * dischargeDuration;
			notifyListener(ChargeState.CHARGING_UP, state);
		} else {
			state = ChargeState.IDLE;
			notifyListener(ChargeState.CHARGING_UP, state);
		}
	}
	
	public float getChargeProgress() {
		// A zero duration counts as complete, which also avoids dividing by zero.
		if (chargeDuration == 0) return 1f;
		return chargeTime / chargeDuration;
	}
	
	public float getChargeTime() {
		return chargeTime;
	}

	public float getDischargeProgress() {
		if (dischargeDuration == 0) return 1f;
		return chargeTime / dischargeDuration;
	}
	
	public void setChargeTime(float chargeTime) {
		this.chargeTime = chargeTime;
	}
	
	public void setDischargeDuration(float dischargeDuration) {
		this.dischargeDuration = dischargeDuration;
	}
	
	public void setChargeDuration(float chargeDuration) {
		this.chargeDuration = chargeDuration;
	}
	
	private void notifyListener(ChargeState oldState, ChargeState newState) {
		if (listener != null) {
			listener.onChargeStateChanged(oldState, newState);
		}
	}

	public static interface Listener {
		
		/**
		 * Called when the charge state changes.
		 */
		public void onChargeStateChanged(ChargeState previousState, ChargeState newState);
	}
	
	/**
	 * Changes the state without notifying the listener and without touching chargeTime.
	 */
	public void setState(ChargeState state) {
		this.state = state;
	}
}
