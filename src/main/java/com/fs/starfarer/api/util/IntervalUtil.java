/*
 * Counts time and flags the frame on which a randomly chosen interval runs out. advance adds time,
 * compares it with the current duration and raises the flag. The next advance clears the flag and
 * draws a fresh duration. Callers check intervalElapsed after each advance.
 */
package com.fs.starfarer.api.util;

/**
 * An interval that elapses again and again, each time after a random duration between min and
 * max. intervalElapsed() is true from the advance that completes an interval until the next one.
 */
public class IntervalUtil {
	
	private float minInterval;
	private float maxInterval;
	private float intervalDuration;
	private float elapsed = 0f;
	private boolean intervalElapsed = false;
	
	public IntervalUtil(float minInterval, float maxInterval) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		intervalDuration = pickDuration();
	}
	
	private float pickDuration() {
		// Uniform in [min, max); equal bounds give a fixed interval.
		return minInterval + (float) Math.random() * (maxInterval - minInterval);
	}
	
	/**
	 * Time left over past a completed interval counts toward the next one.
	 */
	public void advance(float amount) {
		if (intervalElapsed) {
			intervalElapsed = false;
			intervalDuration = pickDuration();
		}
		elapsed += amount;
		if (elapsed >= intervalDuration) {
			// Example: duration 2, elapsed 1.5, advance(0.7) leaves 0.2 toward the next interval.
			// Only one interval completes per advance, however large the amount.
			elapsed -= intervalDuration;
			intervalElapsed = true;
		}
	}
	
	public boolean intervalElapsed() {
		return intervalElapsed;
	}
	
	/**
	 * The next advance completes the current interval.
	 */
	public void forceIntervalElapsed() {
		// Clearing the flag keeps the next advance from drawing a new duration first, which could
		// leave elapsed short of it.
		intervalElapsed = false;
		elapsed = intervalDuration;
	}
	
	/**
	 * The duration of the current interval; once it has elapsed, of the one that just elapsed.
	 */
	public float getIntervalDuration() {
		return intervalDuration;
	}
}
