package com.fs.starfarer.util;

public class GameSettings {
	public double[] values;
	
	/**
	 * Keeps the given array itself, not a copy, so changes through values are shared with the
	 * caller.
	 */
	GameSettings (double[] values) {
		this.values = values;
	}
}
