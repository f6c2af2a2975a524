/*
 * Contract for a control tied to a ship and weapon slot, driven through select, advance with a
 * continuation flag, and cleanup.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.WeaponSlot;

public interface ToggleControl {
	void select(boolean down, Object arg, float amount);
	void advance(boolean continued, Object arg, float amount);
	boolean isToggle();
	Ship getShip();
	WeaponSlot getSlot();
	
	void cleanup();
}
