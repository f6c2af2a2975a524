/*
 * Subclasses say how often and what to emit; advance counts time since the last emission and calls
 * emit once for each whole interval passed.
 */
package com.fs.graphics.particle;

import com.fs.graphics.anim.BaseAnimation;

/**
 * Emits once every interval while it is advanced, until its duration (if set) has passed.
 */
public abstract class BaseParticleEmitter extends BaseAnimation {

	private float sinceEmit = 0;

	/**
	 * Adds particles; elapsed is the time since the last emission.
	 */
	public abstract void emit(float elapsed);

	public abstract float getInterval();

	@Override
	public void advance(float amount) {
		super.advance(amount);
		sinceEmit += amount;
		// The loop carries the remainder: with interval 0.1, an advance of 0.25 emits twice and
		// keeps 0.05 toward the next emission.
		while (sinceEmit >= getInterval()) {
			sinceEmit -= getInterval();
			emit(getInterval());
		}
	}
}
