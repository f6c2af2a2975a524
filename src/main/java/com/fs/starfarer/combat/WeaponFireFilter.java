/*
 * Gates weapon fire with two switches, both on by default. While strike fire is off, weapons
 * carrying the STRIKE AI hint are refused. While long-range fire is off, weapons with range above
 * 4000 are refused.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.systems.Weapon;

public class WeaponFireFilter {

	private boolean strikeAllowed = true;
	private boolean longRangeAllowed = true;
	
	public boolean isFireAllowed(Weapon weapon) {
		if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE) && !strikeAllowed) return false;
		// A range of exactly 4000 still passes.
		if (weapon.getRange() > 4000f && !longRangeAllowed) return false;
		return true;
	}

	public boolean isStrikeAllowed() {
		return strikeAllowed;
	}

	public void setStrikeAllowed(boolean strikeAllowed) {
		this.strikeAllowed = strikeAllowed;
	}

	public boolean isLongRangeAllowed() {
		return longRangeAllowed;
	}

	public void setLongRangeAllowed(boolean longRangeAllowed) {
		this.longRangeAllowed = longRangeAllowed;
	}
}
