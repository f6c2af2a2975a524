/*
 * Wraps one float so that several holders can read and change the same number.
 */
package com.fs.starfarer.api.util;

/**
 * A number that can be changed in place, such as a cargo's credits.
 */
public class MutableValue {
	
	private float value;
	
	public MutableValue(float value) {
		this.value = value;
	}
	
	public float get() {
		return value;
	}
	
	public void set(float value) {
		this.value = value;
	}
}
