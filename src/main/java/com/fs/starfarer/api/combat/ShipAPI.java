/*
 * A ship in combat: its stats, its weapons and, for a station module, the station and slot it
 * belongs to. HullSize is declared from smallest up, so ordinals compare sizes.
 */
package com.fs.starfarer.api.combat;

import java.util.List;

public interface ShipAPI extends CombatEntityAPI {

	/** Ordered by size; DEFAULT (no size) comes first. */
	public static enum HullSize {
		DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP
	}

	MutableShipStatsAPI getMutableStats();

	List<WeaponAPI> getAllWeapons();

	/** The station this ship is a module of, or null. */
	ShipAPI getParentStation();

	/** The station's slot this module sits in, or null. */
	WeaponSlotAPI getStationSlot();
}
