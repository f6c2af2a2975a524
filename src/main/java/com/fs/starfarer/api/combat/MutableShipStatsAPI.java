/*
 * Gives access to the stats that effects change, each modifier keyed by source id. Hull and
 * missile health are StatBonus values, which have no base and are applied to a value supplied at
 * use. The rest are MutableStat values with a base of their own.
 */
package com.fs.starfarer.api.combat;

/** A ship's stats that hull mods, skills and effects change by source id. */
public interface MutableShipStatsAPI {

	StatBonus getHullBonus();

	StatBonus getMissileHealthBonus();

	MutableStat getTimeMult();

	MutableStat getEnergyDamageTakenMult();

	MutableStat getKineticDamageTakenMult();

	MutableStat getHighExplosiveDamageTakenMult();

	MutableStat getFragmentationDamageTakenMult();

	MutableStat getEnergyWeaponDamageMult();

	MutableStat getBallisticWeaponDamageMult();

	MutableStat getMissileWeaponDamageMult();

	MutableStat getRecoilDecayMult();

	MutableStat getMaxRecoilMult();

	MutableStat getRecoilPerShotMult();

	MutableStat getRecoilPerShotMultSmallWeaponsOnly();
}
