/*
 * Callers advance it by the frame time and read getValue. The decay is a straight line, and the
 * flicker multiplier holds its value between steps.
 */
package com.fs.starfarer.renderers.damage;

import java.util.Random;

/**
 * The brightness of an electric flash: it starts at 1, decays to 0 over DURATION seconds, and
 * flickers on the way, each FLICKER_STEP seconds dropping to a random fraction of the decay.
 */
public class Flicker {

	public static final float DURATION = 0.5f;
	public static final float FLICKER_STEP = 0.03f;

	private Random random = new Random();
	private float elapsed = 0f, sinceFlicker = 0f;
	private float flickerMult = 1f;

	public void advance(float amount) {
		elapsed += amount;
		sinceFlicker += amount;
		if (sinceFlicker >= FLICKER_STEP) {
			sinceFlicker = 0f;
			// The multiplier ranges from 0.5 to 1 and stays at 1 until the first step passes. The
			// timer resets to 0 instead of keeping the overshoot, so a long frame still gives at
			// most one new multiplier per advance.
			flickerMult = 0.5f + 0.5f * random.nextFloat();
		}
	}

	public float getValue() {
		if (elapsed >= DURATION) return 0f;
		return (1f - elapsed / DURATION) * flickerMult;
	}
}
