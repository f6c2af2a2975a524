/*
 * Differs from ShipWeapon only in reporting isPulse as true; its aiming, charging, bursts, ammo
 * and rendering are all inherited unchanged.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.PulseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

/**
 * A pulse weapon: it fires its projectiles as a projectile weapon does, and tells the AI and the
 * HUD that it pulses.
 */
public class PulseWeapon extends ShipWeapon {

	public PulseWeapon(PulseWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
	}

	@Override
	public boolean isPulse() {
		return true;
	}
}
