/*
 * Runs one ship system through a charge cycle kept by a ChargeController. use() sets a one-frame
 * request and advance() passes it on. The controller's state changes then call back here to spend
 * uses, start and end the effect, and start the cooldown. Flux costs are paid through the
 * listener, which raises the ship's flux.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.SystemSpec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ship system: used by command, it charges up (paying its flux per use), stays active for its
 * active time (or, for a toggle system, until used again) while paying flux per second, charges
 * down and then cools down. Systems with limited uses regain them over time. Subclasses give the
 * effect: useSystem() when it becomes active, advanceImpl() every frame. A phase cloak is a plain
 * system: the ship is phased while it is active.
 */
public class ShipSystem {

	public static final Object STATUSKEY1 = new Object();

	protected Ship ship;
	protected SystemSpec spec;
	protected ChargeController chargeTracker;

	/**
	 * Set by use() and cleared after the next advance(), so a command counts for one frame only.
	 */
	private boolean useRequested = false;
	private float activeTime = 0;
	private int ammo;
	/**
	 * Fraction of the next regained use; anything past 1 is carried over, so no regen time is
	 * lost.
	 */
	private float ammoRegenProgress = 0;
	/**
	 * Rebuilt each frame: advance() clears it before advanceImpl(), so a status shows only while
	 * the subclass keeps putting it.
	 */
	private Map<Object, String> statuses = new LinkedHashMap<Object, String>();

	public ShipSystem(Ship ship, SystemSpec spec) {
		this.ship = ship;
		this.spec = spec;
		ammo = spec.getMaxUses();
		chargeTracker = new ChargeController(new ChargeController.ChargeListener() {
			public float getEnergy() {
				return ShipSystem.this.ship.getFluxAvailable();
			}
			public void deductEnergy(float amount, boolean unit) {
				ShipSystem.this.ship.getFluxTracker().increaseFlux(amount, false, false);
			}
			public void idleToChargingUp() {
				// A use is spent when charge up starts, so a use cancelled before the system
				// becomes active is not given back.
				if (usesAmmo()) ammo--;
			}
			public void chargingDownToUp() {
			}
			public void chargingUpToActive() {
				activeTime = 0;
				useSystem();
			}
			public void activeToChargingDown() {
				systemDeactivated();
			}
			public void chargingUpToDown() {
			}
			public void chargingDownToIdle() {
				// The cooldown only starts once the charge down is over, so getCooldownRemaining()
				// is 0 while charging down.
				chargeTracker.startCooldown(ShipSystem.this.spec.getCooldown());
			}
			public void chargingUpToIdle() {
			}
		});
		// Every system runs in toggle mode here. Systems that are not toggles are ended by
		// advance() once their active time has passed.
		chargeTracker.setActivationMode(ChargeController.ActivationMode.TOGGLE);
		chargeTracker.setChargeUpTime(spec.getChargeUp());
		chargeTracker.setChargeDownTime(spec.getChargeDown());
		chargeTracker.setActivationCost(spec.getFluxPerUse());
		chargeTracker.setUpkeepRate(spec.getFluxPerSecond());
	}

	/**
	 * The system for the spec id, by the spec's type: reload, shield, drones, proximity, strike;
	 * any other type (such as the phase cloak) is a plain system. Null for an unknown id.
	 */
	public static ShipSystem create(Ship ship, String id) {
		SystemSpec spec = SpecStore.getSpec(SystemSpec.class, id);
		if (spec == null) return null;
		String type = spec.getType();
		if ("reload".equals(type)) return new ReloadSystem(ship, spec);
		if ("shield".equals(type)) return new ShieldSystem2(ship, spec);
		if ("drones".equals(type)) return new DroneSystem(ship, spec);
		if ("proximity".equals(type)) return new ProximitySystem(ship, spec);
		if ("strike".equals(type)) return new StrikeSystem(ship, spec);
		return new ShipSystem(ship, spec);
	}

	/** The USE_SYSTEM command: starts the system, or stops an active toggle system. */
	public void use() {
		// While on, including charging up or down, only toggle systems make a request, which turns
		// them off. While idle, a request is made only when canBeActivated() allows it.
		if (isOn() ? spec.isToggle() : canBeActivated()) {
			useRequested = true;
		}
	}

	public boolean canBeActivated() {
		if (chargeTracker.isInCooldown() || isOutOfAmmo()) return false;
		if (ship.getFluxTracker().isOverloadedOrVenting()) return false;
		// Needs enough free flux to pay the per-use cost: with 300 flux available, a system
		// costing 400 per use cannot start.
		return ship.getFluxAvailable() >= spec.getFluxPerUse();
	}

	public void advance(float amount) {
		// Overload or venting cuts a running system off before this frame's request is handled.
		if (ship.getFluxTracker().isOverloadedOrVenting() && isOn()) {
			chargeTracker.deactivate();
		}
		chargeTracker.advance(useRequested, amount);
		useRequested = false;
		if (isActive()) {
			activeTime += amount;
			// Example: with an active time of 3 and frames of 1, the third frame brings activeTime
			// to 3 and starts the charge down.
			if (!spec.isToggle() && activeTime >= spec.getActive()) {
				chargeTracker.deactivate();
			}
		}
		// Regen is in uses per second: at 0.25 with one use missing, four seconds bring it back.
		// At most one use is regained per frame.
		if (usesAmmo() && ammo < spec.getMaxUses() && spec.getRegen() > 0) {
			ammoRegenProgress += spec.getRegen() * amount;
			if (ammoRegenProgress >= 1f) {
				ammoRegenProgress -= 1f;
				ammo++;
			}
		}
		statuses.clear();
		advanceImpl(amount);
		// The loop is keyed to this system and scaled by the charge level, so it fades with charge
		// up and down. It is skipped when there is no sound player.
		if (isOn() && spec.getLoopSound() != null && Global.getSoundPlayer() != null) {
			Global.getSoundPlayer().playLoop(spec.getLoopSound(), this, 1f, getChargeLevel() * getSoundFilterLevelMult(),
					ship.getLocation(), ship.getVelocity());
		}
	}

	/** The system's effect, every frame. */
	public void advanceImpl(float amount) {
	}

	/** The system's effect when it becomes active. */
	public void useSystem() {
	}

	/** When the system stops being active. */
	public void systemDeactivated() {
	}

	/** Loudness of the system's loop sound, before the charge level. */
	protected float getSoundFilterLevelMult() {
		return 1f;
	}

	/** Shows a status line for the system while it is called every frame. */
	public void maintainStatus(Object key, String text, boolean isDebuff) {
		statuses.put(key, text);
	}

	public boolean isActive() {
		return chargeTracker.getState() == ChargeController.ChargeState.ACTIVE;
	}

	/** Charging up, active or charging down. */
	public boolean isOn() {
		return chargeTracker.getState() != ChargeController.ChargeState.IDLE;
	}

	public float getChargeLevel() {
		return chargeTracker.getChargeLevel();
	}

	public ChargeController getChargeTracker() {
		return chargeTracker;
	}

	public SystemSpec getSpec() {
		return spec;
	}

	public float getCooldown() {
		return spec.getCooldown();
	}

	public float getCooldownRemaining() {
		return chargeTracker.isInCooldown() ? chargeTracker.getCooldownRemaining() : 0f;
	}

	public float getChargeUpDur() {
		return spec.getChargeUp();
	}

	public float getFluxPerUse() {
		return spec.getFluxPerUse();
	}

	public float getFluxPerSecond() {
		return spec.getFluxPerSecond();
	}

	/** A max of -1 means no limit. */
	public boolean usesAmmo() {
		return spec.getMaxUses() >= 0;
	}

	public int getAmmo() {
		return ammo;
	}

	public boolean isOutOfAmmo() {
		return usesAmmo() && ammo <= 0;
	}
}
