/*
 * Sums the flux per second of a group's weapons. Marks the group as firing with a target when any
 * weapon has the STRIKE hint or is a missile. Both values are fixed at construction, so later
 * changes to the group's weapons are not seen here.
 */
package com.fs.starfarer.combat.ai.attack;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;

/**
 * How the AI runs one weapon group: its index on the ship, the flux its weapons use, and
 * whether it fires only at a chosen target (strike and missile groups).
 */
public class GroupConfig {

	private final int groupIndex;
	private final float fluxPerSecond;
	private final boolean firesWithTarget;

	public GroupConfig(int groupIndex, WeaponGroup group) {
		this.groupIndex = groupIndex;
		float flux = 0f;
		boolean withTarget = false;
		for (Weapon weapon : group.getWeapons()) {
			flux += weapon.getDerivedStats().getFluxPerSecond();
			// The |= makes one such weapon enough to mark the whole group.
			withTarget |= weapon.hasAIHint(WeaponAPI.AIHints.STRIKE) || weapon.getType() == WeaponAPI.WeaponType.MISSILE;
		}
		this.fluxPerSecond = flux;
		this.firesWithTarget = withTarget;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public boolean usesFlux() {
		// An empty group sums to zero flux and so reports no flux use.
		return fluxPerSecond > 0;
	}

	public boolean firesWithTarget() {
		return firesWithTarget;
	}

	public float getFluxPerSecond() {
		return fluxPerSecond;
	}
}
