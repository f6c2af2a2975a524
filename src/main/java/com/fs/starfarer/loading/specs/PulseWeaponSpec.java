/*
 * Adds no state to WeaponSpec; only its class sets it apart.
 */
package com.fs.starfarer.loading.specs;

/**
 * A projectile weapon whose shots are drawn as beam pulses (specClass "pulse" in a .wpn file).
 */
public class PulseWeaponSpec extends WeaponSpec {
	
	public PulseWeaponSpec(String weaponId) {
		super(weaponId);
	}
}
