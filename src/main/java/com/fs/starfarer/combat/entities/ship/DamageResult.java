/*
 * Holds how much damage one hit dealt to shield (as flux), armour and hull, plus its EMP, for
 * effects and per-weapon totals to read.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.DamageType;

/**
 * What one hit did: the damage taken by the shield (as flux), the armour and the hull, and the EMP.
 */
public class DamageResult {
	private DamageType type;
	private float hullDamage;
	private float armorDamage;
	private float shieldDamage;
	private float empDamage;

	/**
	 * Leaves every amount at zero and the type null.
	 */
	public DamageResult() {
	}

	public DamageResult(DamageType type, float hullDamage, float armorDamage, float shieldDamage, float empDamage) {
		this.type = type;
		this.hullDamage = hullDamage;
		this.armorDamage = armorDamage;
		this.shieldDamage = shieldDamage;
		this.empDamage = empDamage;
	}

	public float getHullDamage() {
		return hullDamage;
	}

	public float getArmorDamage() {
		return armorDamage;
	}

	public float getShieldDamage() {
		return shieldDamage;
	}

}
