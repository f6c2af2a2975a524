/*
 * The damage starts at 0 and nothing in the class changes it, so getDamage returns 0.
 */
package com.fs.starfarer.renderers.damage;

/**
 * The damage a source gives off each second; none unless the source has a damage of its own.
 */
public class DamageState {

	private float damage = 0f;

	public float getDamage() {
		return damage;
	}
}
