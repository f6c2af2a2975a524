/*
 * Tells which kinds of impact sound a weapon turns off.
 */
package com.fs.starfarer.api.loading;

public interface WeaponSpecAPI {

	boolean isNoImpactSounds();

	boolean isNoShieldImpactSounds();

	boolean isNoNonShieldImpactSounds();
}
