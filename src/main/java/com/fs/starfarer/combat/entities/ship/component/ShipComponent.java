/*
 * Lets the armour grid put out engines or weapons in a cell without knowing their type; it checks
 * isDamageable and isDisabled before calling disable.
 */
package com.fs.starfarer.combat.entities.ship.component;

/**
 * A part of a ship (an engine, a weapon) that damage can put out of action.
 */
public interface ShipComponent {
	boolean isDisabled();
	boolean isDamageable();
	/**
	 * permanent: stays disabled for the rest of the battle; otherwise it is repaired after a while.
	 */
	void disable(boolean permanent);
}
