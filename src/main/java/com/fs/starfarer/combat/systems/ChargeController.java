package com.fs.starfarer.combat.systems;

/**
 * Can be used with any system or ship weapon that charges up before
 * firing or activating.
 */
public class ChargeController {
	
	public static enum ChargeState {
		IDLE, CHARGING_UP, CHARGING_DOWN, ACTIVE
	}
	
	public static enum ActivationMode {
		/**
		 * Triggering/activating the system activates the system and keeps it active for as long as
		 * the trigger is held.
		 */
		HOLD,
		/**
		 * Triggering/activating the system activates the system; triggering it again deactivates it.
		 */
		TOGGLE,
		/**
		 * Triggering/activating the system charges it up; once fully charged, it becomes active
		 * when the trigger is released and immediately starts charging down. Releasing the trigger
		 * before the charge up is complete aborts the charge.
		 */
		CHARGE_AND_FIRE
	}
	
	/**
	 * Methods called by ChargeController to indicate when the charge state changes.
	 */
	public static interface ChargeListener {
		/**
		 * Returns the amount of "energy" available in the container to be charged
		 * up with. Could be flux capacity in the case of a ship system.
		 */
		float getEnergy();
		
		/**
		 * Indicate that the specified amount of energy should be deducted from the
		 * container. 
		 * @param amount
		 * @param unit
		 */
		void deductEnergy(float amount, boolean unit);
		
		/**
		 * Indicates that the system started charging up from idle.
		 */
		void idleToChargingUp();
		
		/**
		 * Indicates that the system started charging up again while it was charging down.
		 */
		void chargingDownToUp();
		/**
		 * For systems - fired if system was activated and successfully fully charges up.
		 */
		void chargingUpToActive();
		
		/**
		 * For systems - indicates that the system was active but then started to charge down,
		 * either due to being deactivated, or not having enough energy for upkeep.
		 */
		void activeToChargingDown();
		
		/**
		 * Indicates that charging up was aborted and the system is now charging down.
		 */
		void chargingUpToDown();
		
		/**
		 * Indicates that the system was active but charging down and is now back to idle.
		 */
		void chargingDownToIdle();
		/**
		 * Indicates that charging up was aborted and the system went straight back to idle.
		 */
		void chargingUpToIdle();
	}
	
	private ChargeState state = ChargeState.IDLE;
	/**
	 * Seconds spent in the current charging phase. It is measured against chargeUpTime while
	 * CHARGING_UP and against chargeDownTime while CHARGING_DOWN.
	 */
	private float chargeProgress = 0f;
	/**
	 * Is the controller allowed to transition back to 'up' state from 'down' state?
	 */
	private boolean canRefire = true;
	private float chargeUpTime;
	private float chargeDownTime;
	private float upkeepRate;
	/**
	 * Flux used/energy deducted to start charging up.
	 */
	private float activationCost;
	private ActivationMode activation = ActivationMode.HOLD;
	private boolean wasTriggered = false;
	private boolean autoDischarge = true;
	
	/**
	 * While positive, activation requests are ignored.
	 */
	private float cooldownRemaining = 0;
	private boolean used = false;
	
	private ChargeListener listener;
	
	/**
	 * A null listener is replaced by one that reports zero energy, so any positive activation cost
	 * or upkeep makes a fresh charge up drop back to IDLE in the same frame.
	 */
	public ChargeController(final ChargeListener listener) {
		this.listener = listener;
		if (this.listener == null) {
			this.listener = new ChargeListener() {
				public float getEnergy() {
					return 0;
				}
				public void deductEnergy(float amount, boolean unit) {
				}
				public void activeToChargingDown() {
				}
				public void chargingDownToIdle() {
				}
				public void chargingDownToUp() {
				}
				public void chargingUpToActive() {
				}
				public void chargingUpToDown() {
				}
				public void chargingUpToIdle() {
				}
				public void idleToChargingUp() {
				}
			};
		}
	}

	public void setAutoDischarge(boolean autoDischarge) {
		this.autoDischarge = autoDischarge;
	}

	public void startCooldown(float duration) {
		deactivate();
		cooldownRemaining = duration;
	}

	/**
	 * amount is the frame time in seconds and activate is the trigger for this frame. During
	 * cooldown the trigger counts as released, so the system can only wind down. cooldownRemaining
	 * may go below zero.
	 */
	public void advance(boolean activate, float amount) {
		
		activate |= used;
		used = false;
		if (cooldownRemaining > 0f) {
			cooldownRemaining -= amount;
			activate = false;
		}
		
		// HOLD is driven by advanceChargeAndFire and CHARGE_AND_FIRE by advanceHold. Each body
		// follows the behaviour described for its mode.
		if (activation == ActivationMode.HOLD) {
			advanceChargeAndFire(activate, amount);
		} else if (activation == ActivationMode.TOGGLE) {
			advanceToggle(activate, amount);
		} else if (activation == ActivationMode.CHARGE_AND_FIRE) {
			advanceHold(activate, amount);
		}
	}
	
	/** Triggers the controller for its next advance, as if activate were held for that frame. */
	public void use() {
		used = true;
	}

	/** 0 idle, rising while charging up, 1 active, falling while charging down. */
	public float getChargeLevel() {
		switch (state) {
		case CHARGING_UP: return getChargeUpFraction();
		case ACTIVE: return 1f;
		case CHARGING_DOWN: return 1f - getChargeDownFraction();
		default: return 0f;
		}
	}

	public float getCooldownRemaining() {
		return cooldownRemaining;
	}

	public boolean isInCooldown() {
		if (cooldownRemaining > 0f) return true;
		return false;
	}

	/**
	 * Starts winding down from ACTIVE, or from a partial charge up when autoDischarge is set.
	 */
	public void deactivate() {
		if (state == ChargeState.ACTIVE) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_DOWN;
			chargeProgress = 0f;
			notifyTransition(prev, state);
		} else if (state == ChargeState.CHARGING_UP && autoDischarge) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_DOWN;
			// Mirrors the charge already built. For example, 0.25 of a 2 s charge up with a 1 s
			// charge down starts at 0.75 s, leaving 0.25 s until IDLE.
			chargeProgress = (1f - getChargeUpFraction()) * chargeDownTime;
			notifyTransition(prev, state);
		} else if (state == ChargeState.CHARGING_DOWN || state == ChargeState.IDLE) {
			// already winding down or idle
		} else {
			ChargeState prev = state;
			state = ChargeState.IDLE;
			chargeProgress = 0f;
			notifyTransition(prev, ChargeState.IDLE);
		}
	}

	/**
	 * Forces IDLE without notifying the listener and without clearing the cooldown.
	 */
	public void reset() {
		chargeProgress = 0f;
		state = ChargeState.IDLE;
	}
	
	/**
	 * Charge-and-fire: the charge is held at full while the trigger stays down, the system fires
	 * on release, and it charges down on the next frame.
	 */
	private void advanceHold(boolean activate, float amount) {
		
		if (state == ChargeState.IDLE && !activate) return;
		
		
		float energyCostThisFrame = 0f;
		
		if (activate && (state == ChargeState.IDLE || (canRefire && state == ChargeState.CHARGING_DOWN))) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_UP;
			if (prev == ChargeState.CHARGING_DOWN) {
				// Resumes at the matching point. Being 40% through the charge down gives 0.6 *
				// chargeUpTime already charged.
				chargeProgress = (1f - getChargeDownFraction()) * chargeUpTime;
			} else {
				chargeProgress = 0f;
			}
			// The activation cost is paid only on the frame charging starts, and it is deducted
			// together with this frame's upkeep.
			energyCostThisFrame += activationCost; 
			notifyTransition(prev, state);
		} else if (!activate && state == ChargeState.CHARGING_UP && chargeProgress < chargeUpTime) {
			fallBack();
		}
		
		if (state == ChargeState.CHARGING_UP || state == ChargeState.ACTIVE) {
			energyCostThisFrame += upkeepRate * amount;
		}
		
		// If energy is short, ACTIVE winds down and a charge up falls back. Nothing is deducted
		// after that, because the state is then CHARGING_DOWN or IDLE.
		if (listener.getEnergy() < energyCostThisFrame) {
			if (state == ChargeState.ACTIVE) {
				ChargeState prev = state;
				state = ChargeState.CHARGING_DOWN;
				chargeProgress = 0f;
				notifyTransition(prev, state);
			} else if (state == ChargeState.CHARGING_UP) {
				fallBack();
			}
		}
		
		if (state != ChargeState.IDLE) {
			if (state != ChargeState.CHARGING_DOWN) {
				listener.deductEnergy(energyCostThisFrame, true);
			}
			
			// In this mode ACTIVE lasts exactly one frame. The next advance pays upkeep once and
			// then starts charging down.
			if (state == ChargeState.ACTIVE) {
				ChargeState prev = state;
				state = ChargeState.CHARGING_DOWN;
				chargeProgress = 0f;
				notifyTransition(prev, state);
			}
			
			if (state == ChargeState.CHARGING_UP) {
				chargeProgress += amount;
				if (chargeProgress >= chargeUpTime) {
					// fully charged: fire on release, otherwise hold at full charge
					if (!activate) {
						ChargeState prev = state;
						state = ChargeState.ACTIVE;
						notifyTransition(prev, state);
					} else {
						// Clamps the progress so it stays at full while held, and upkeep keeps
						// being paid every frame.
						chargeProgress = chargeUpTime;
					}
				}
			}
			if (state == ChargeState.CHARGING_DOWN) {
				chargeProgress += amount;
				if (chargeProgress >= chargeDownTime) {
					ChargeState prev = state;
					state = ChargeState.IDLE;
					notifyTransition(prev, state);
				}
			}
			
		}
		
	}
	
	/**
	 * Toggle reacts only to the rising edge of activate, tracked in wasTriggered, so holding the
	 * trigger counts as one press.
	 */
	private void advanceToggle(boolean activate, float amount) {
		
		if (state == ChargeState.IDLE && !activate) {
			wasTriggered = false;
			return;
		}

		float energyCostThisFrame = 0f;

		
		if (activate && !wasTriggered) {
			if (state == ChargeState.IDLE || (canRefire && state == ChargeState.CHARGING_DOWN)) {
				ChargeState prev = state;
				state = ChargeState.CHARGING_UP;
				if (prev == ChargeState.CHARGING_DOWN) {
					chargeProgress = (1f - getChargeDownFraction()) * chargeUpTime;
				} else {
					chargeProgress = 0f;
				}
				energyCostThisFrame += activationCost;
				notifyTransition(prev, state);
			} else if (state == ChargeState.CHARGING_UP) {
				ChargeState prev = state;
				state = ChargeState.IDLE;
				notifyTransition(prev, state);
			} else if (state == ChargeState.ACTIVE) {
				deactivate();
			}
 		} 
		
		if (state == ChargeState.CHARGING_UP || state == ChargeState.ACTIVE) {
			energyCostThisFrame += upkeepRate * amount;
		}
		
		if (listener.getEnergy() < energyCostThisFrame) {
			if (state == ChargeState.ACTIVE) {
				deactivate();
			} else if (state == ChargeState.CHARGING_UP) {
				ChargeState prev = state;
				state = ChargeState.IDLE;
				notifyTransition(prev, state);
			}
		}
		
		if (state != ChargeState.IDLE) {
			if (state != ChargeState.CHARGING_DOWN) {
				listener.deductEnergy(energyCostThisFrame, true);
			}
						
			if (state == ChargeState.CHARGING_UP) {
				chargeProgress += amount;
				if (chargeProgress >= chargeUpTime) {
					ChargeState prev = state;
					state = ChargeState.ACTIVE;
					notifyTransition(prev, state);
				}
			}
			if (state == ChargeState.CHARGING_DOWN) {
				chargeProgress += amount;
				if (chargeProgress >= chargeDownTime) {
					ChargeState prev = state;
					state = ChargeState.IDLE;
					notifyTransition(prev, state);
				}
			}
		}
		
		wasTriggered = activate;
	}
	
	
	/**
	 * Hold: the system stays ACTIVE while the trigger is held. Releasing it or running out of
	 * energy winds it down, and an early release during the charge up falls back.
	 */
	private void advanceChargeAndFire(boolean activate, float amount) {
		
		if (state == ChargeState.IDLE && !activate) return;
		
		
		float energyCostThisFrame = 0f;
		
		if (activate && (state == ChargeState.IDLE || (canRefire && state == ChargeState.CHARGING_DOWN))) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_UP;
			if (prev == ChargeState.CHARGING_DOWN) {
				chargeProgress = (1f - getChargeDownFraction()) * chargeUpTime;
			} else {
				chargeProgress = 0f;
			}
			energyCostThisFrame += activationCost; 
			notifyTransition(prev, state);
		} else if (!activate && state == ChargeState.CHARGING_UP) {
			fallBack();
		} else if (!activate && state == ChargeState.ACTIVE) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_DOWN;
			chargeProgress = 0f;
			notifyTransition(prev, state);
		}
		
		if (state == ChargeState.CHARGING_UP || state == ChargeState.ACTIVE) {
			energyCostThisFrame += upkeepRate * amount;
		}
		
		if (listener.getEnergy() < energyCostThisFrame) {
			if (state == ChargeState.ACTIVE) {
				ChargeState prev = state;
				state = ChargeState.CHARGING_DOWN;
				chargeProgress = 0f;
				notifyTransition(prev, state);
			} else if (state == ChargeState.CHARGING_UP) {
				fallBack();
			}
		}
		
		if (state != ChargeState.IDLE) {
			if (state != ChargeState.CHARGING_DOWN) {
				listener.deductEnergy(energyCostThisFrame, true);
			}
			
			if (state == ChargeState.CHARGING_UP) {
				chargeProgress += amount;
				if (chargeProgress >= chargeUpTime) {
					ChargeState prev = state;
					state = ChargeState.ACTIVE;
					notifyTransition(prev, state);
				} 
			}
			if (state == ChargeState.CHARGING_DOWN) {
				chargeProgress += amount;
				if (chargeProgress >= chargeDownTime) {
					ChargeState prev = state;
					state = ChargeState.IDLE;
					notifyTransition(prev, state);
				}
			}
			
		}
	}
	
	/**
	 * An aborted charge up winds down for the mirrored share of chargeDownTime when autoDischarge
	 * is set and some progress exists. Otherwise it drops straight to IDLE.
	 */
	private void fallBack() {
		if (autoDischarge && chargeProgress > 0) {
			ChargeState prev = state;
			state = ChargeState.CHARGING_DOWN;
			chargeProgress = (1f - getChargeUpFraction()) * chargeDownTime;
			notifyTransition(prev, state);
		} else {
			ChargeState prev = state;
			state = ChargeState.IDLE;
			notifyTransition(prev, state);
		}		
	}
	
	/**
	 * Pairs not listed here, such as IDLE to IDLE, notify nothing.
	 */
	private void notifyTransition(ChargeState prev, ChargeState curr) {
		if (prev == ChargeState.IDLE && curr == ChargeState.CHARGING_UP) {
			listener.idleToChargingUp();
		}
		else if (prev == ChargeState.CHARGING_UP && curr == ChargeState.IDLE) {
			listener.chargingUpToIdle();
		}
		else if (prev == ChargeState.CHARGING_UP && curr == ChargeState.ACTIVE) {
			listener.chargingUpToActive();
		}
		else if (prev == ChargeState.ACTIVE && curr == ChargeState.CHARGING_DOWN) {
			listener.activeToChargingDown();
		}
		else if (prev == ChargeState.CHARGING_DOWN && curr == ChargeState.IDLE) {
			listener.chargingDownToIdle();
		}
		else if (prev == ChargeState.CHARGING_UP && curr == ChargeState.CHARGING_DOWN) {
			listener.chargingUpToDown();
		}
		else if (prev == ChargeState.CHARGING_DOWN && curr == ChargeState.CHARGING_UP) {
			listener.chargingDownToUp();
		}
	}

	/**
	 * CHARGE_AND_FIRE clears canRefire, so a charge down must finish before charging again.
	 * Switching to another mode does not restore it.
	 */
	public void setActivationMode(ActivationMode activation) {
		this.activation = activation;
		if (activation == ActivationMode.CHARGE_AND_FIRE) {
			canRefire = false;
		}
	}

	public ActivationMode getActivationMode() {
		return activation;
	}

	public void setChargeUpTime(float time) {
		this.chargeUpTime = time;
	}

	public void setChargeDownTime(float time) {
		this.chargeDownTime = time;
	}

	public void setUpkeepRate(float rate) {
		this.upkeepRate = rate;
	}

	public void setActivationCost(float cost) {
		this.activationCost = cost;
	}

	/**
	 * @return the state
	 */
	public ChargeState getState() {
		return state;
	}

	/**
	 * @return the charge progress as a fraction of the charge up time
	 */
	public float getChargeUpFraction() {
		// A zero time counts as fully charged, which also avoids dividing by zero.
		if (chargeUpTime == 0f) return 1f;
		return chargeProgress / chargeUpTime;
	}

	public float getChargeDownFraction() {
		if (chargeDownTime == 0f) return 1f;
		return chargeProgress / chargeDownTime;
	}

	/**
	 * @return the chargeUpTime
	 */
	public float getChargeUpTime() {
		return chargeUpTime;
	}

	/**
	 * @return the chargeDownTime
	 */
	public float getChargeDownTime() {
		return chargeDownTime;
	}

	/**
	 * @param canRefire the canRefire to set
	 */
	public void setCanRefire(boolean canRefire) {
		this.canRefire = canRefire;
	}

}
