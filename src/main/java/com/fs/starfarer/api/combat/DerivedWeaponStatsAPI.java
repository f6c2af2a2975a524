/*
 * Figures for one weapon: flux, damage and EMP per second, plus damage per shot, burst damage and
 * burst duration.
 */
package com.fs.starfarer.api.combat;

/** Figures worked out from a weapon's spec and its ship's stats. */
public interface DerivedWeaponStatsAPI {

	float getFluxPerSecond();

	float getDps();

	float getEmpPerSecond();

	float getDamagePerShot();

	float getBurstDamage();

	float getBurstFireDuration();
}
