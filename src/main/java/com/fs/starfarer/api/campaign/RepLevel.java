/*
 * Ties each reputation level to the upper bound of its relation range, fixed by the constructor
 * and read back through getMax.
 */
package com.fs.starfarer.api.campaign;

/**
 * Standing between factions. Each level covers the relation values up to its maximum.
 */
public enum RepLevel {
	/**
	 * A relation of -0.7, for example, lies under this -0.5 bound.
	 */
	HOSTILE(-0.5f);

	private final float max;

	private RepLevel(float max) {
		this.max = max;
	}

	public float getMax() {
		return max;
	}
}
