/*
 * Refills ammo when the ship system is used. useSystem scans the ship's modules and tops up each
 * Weapon whose type is listed in the spec, that uses ammo and is below its maximum, then records
 * how many it refilled. While active, advanceImpl keeps a status line showing that count.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.loading.specs.SystemSpec;

public class ReloadSystem extends ShipSystem {
	
	private int reloadedCount = 0;

	public ReloadSystem(Ship ship, SystemSpec spec) {
		super(ship, spec);
	}

	@Override
	public void advanceImpl(float amount) {
		
		if (isActive()) {
			// The count comes from the most recent use; zero means no matching weapon was short of
			// ammo.
			if (reloadedCount == 1) {
				maintainStatus(STATUSKEY1, "reloading " + reloadedCount + " weapon", false);
			} else if (reloadedCount > 1) {
				maintainStatus(STATUSKEY1, "reloading " + reloadedCount + " weapons", false);
			} else {
				maintainStatus(STATUSKEY1, "no weapons to reload", false);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see com.fs.starfarer.combat.systems.ShipSystem#useSystem()
	 */
	@Override
	public void useSystem() {
		int count = 0;
		for (WeaponSlotRenderer r : ship.getModules()) {
			if (!(r instanceof Weapon)) continue;
			Weapon w = (Weapon) r;
			if (spec.getWeaponTypes().contains(w.getType()) && w.usesAmmo() &&
					w.getAmmo() < w.getMaxAmmo()) {
				w.setAmmo(w.getMaxAmmo());
				count++;
			}
		}
		reloadedCount = count;
	}

}
