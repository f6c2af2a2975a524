/*
 * Five damage kinds, with OTHER for anything outside the four named ones.
 */
package com.fs.starfarer.api.combat;

public enum DamageType {
	KINETIC, HIGH_EXPLOSIVE, FRAGMENTATION, ENERGY, OTHER
}
