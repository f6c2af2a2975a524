/*
 * Starts at min and, on each advance, moves by rate times the elapsed time, with the sign of rate
 * giving the direction.
 */
package com.fs.starfarer.util;

/**
 * A value that drifts at a steady rate between min and max, turning back at either bound.
 */
public class MutatingValue {
	
	private float min;
	private float max;
	private float rate;
	private float value;
	
	public MutatingValue(float min, float max, float rate) {
		this.min = min;
		this.max = max;
		this.rate = rate;
		value = min;
	}
	
	public void advance(float amount) {
		value += rate * amount;
		// Overshoot is clamped, not reflected: min 0, max 1, rate 0.5 at 0.8, advanced by 1, ends
		// at 1 with rate -0.5.
		if (value > max) {
			value = max;
			rate = -Math.abs(rate);
		} else if (value < min) {
			value = min;
			rate = Math.abs(rate);
		}
	}
	
	/**
	 * Sends the value up or down, at even odds.
	 */
	public void setRandomRateSign() {
		rate = Math.abs(rate) * (Math.random() < 0.5 ? -1f : 1f);
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
}
