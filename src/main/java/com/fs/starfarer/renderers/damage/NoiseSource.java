/*
 * advance moves the level along the current segment, and getLevel returns the result.
 */
package com.fs.starfarer.renderers.damage;

import java.util.Random;

/**
 * A level in [0, 1] that wanders at random: every STEP seconds it picks a new target, and it
 * moves to it in a straight line.
 */
public class NoiseSource {

	public static final float STEP = 0.05f;

	private Random random = new Random();
	private float level, from, target;
	private float elapsed = 0f;

	public NoiseSource() {
		level = from = random.nextFloat();
		target = random.nextFloat();
	}

	public void advance(float amount) {
		elapsed += amount;
		// A loop, so a long frame can cross several steps, and only the newest segment counts.
		// With elapsed at 0.12, two steps pass and the level sits 40% of the way along the newest
		// segment.
		while (elapsed >= STEP) {
			elapsed -= STEP;
			from = target;
			target = random.nextFloat();
		}
		level = from + (target - from) * elapsed / STEP;
	}

	public float getLevel() {
		return level;
	}
}
