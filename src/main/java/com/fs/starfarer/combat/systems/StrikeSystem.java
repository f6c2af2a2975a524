/*
 * Adds a single projectile spawn to the base system's activation callback; charge timing, flux and
 * uses are all handled by ShipSystem.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.ProjectileSpawner;
import com.fs.starfarer.loading.specs.SystemSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.prototype.Utils;

/**
 * A one-shot strike: when the system becomes active (after its charge up), the ship fires its
 * system weapon's projectile at its target, or straight ahead without one.
 */
public class StrikeSystem extends ShipSystem {

	public StrikeSystem(Ship ship, SystemSpec spec) {
		super(ship, spec);
	}

	@Override
	public void useSystem() {
		// Without a weapon id, a registered spec, or a spec of the WeaponSpec type, activation
		// fires nothing but its use is still spent.
		if (spec.getWeaponId() == null || !WeaponSpecRegistry.hasSpec(spec.getWeaponId())) return;
		Object weapon = WeaponSpecRegistry.getWeaponSpec(spec.getWeaponId());
		if (!(weapon instanceof WeaponSpec)) return;
		Ship target = ship.getShipTarget();
		float angle = target != null ? Utils.getAngle(ship.getLocation(), target.getLocation()) : ship.getFacing();
		// The shot starts at the ship's location with the ship's velocity and has no weapon as its
		// source.
		ProjectileSpawner.spawn(ship, null, ((WeaponSpec) weapon).getProjectileSpec(),
				ship.getLocation(), angle, ship.getVelocity());
	}
}
