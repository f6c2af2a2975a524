/*
 * Wraps a double array in a public field so it can be handed around, and replaced, as one object.
 */
package com.fs.starfarer.util;

public class DoubleArrayHolder {
	public double[] values;
	
	/**
	 * Keeps the given array itself, not a copy, so changes through values are shared with the
	 * caller.
	 */
	DoubleArrayHolder (double[] values) {
		this.values = values;
	}
}
