/*
 * A mounted weapon: its spec, slot, size and derived stats, plus its live ammo, cooldown and flux
 * cost to fire. The enums sort weapons by type and size and carry their AI hints.
 */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

public interface WeaponAPI {

	public static enum WeaponType {
		BALLISTIC, ENERGY, MISSILE, SYSTEM, LAUNCH_BAY, STATION_MODULE
	}

	public static enum WeaponSize {
		SMALL, MEDIUM, LARGE
	}

	public static enum AIHints {
		PD, PD_ONLY, ANTI_FTR, STRIKE, USE_VS_FRIGATES, DO_NOT_AIM, GUIDED_POOR, SYSTEM
	}

	WeaponSpecAPI getSpec();

	WeaponSlotAPI getSlot();

	WeaponSize getSize();

	DerivedWeaponStatsAPI getDerivedStats();

	boolean usesAmmo();

	int getAmmo();

	void setAmmo(int ammo);

	/** Ammo regained per second; 0 or less when it does not come back. */
	float getAmmoPerSecond();

	float getCooldownRemaining();

	float getFluxCostToFire();
}
