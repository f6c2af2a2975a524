/*
 * Used to set how a group of weapons is fired.
 */
package com.fs.starfarer.api.combat;

/** How the weapons of a group fire: all together, or one after another. */
public enum WeaponGroupType {
	LINKED, ALTERNATING
}
