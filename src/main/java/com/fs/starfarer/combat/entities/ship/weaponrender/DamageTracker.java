/*
 * Sums the shield, armour and hull damage from each DamageResult a weapon produces.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.combat.entities.ship.DamageResult;

/**
 * What a weapon's hits have done over the battle: damage to shields, armour and hull.
 */
public class DamageTracker {
	private float shieldDamage;
	private float armorDamage;
	private float hullDamage;

	public void addDamage(DamageResult result) {
		// A null result adds nothing.
		if (result == null) return;
		shieldDamage += result.getShieldDamage();
		armorDamage += result.getArmorDamage();
		hullDamage += result.getHullDamage();
	}
}
