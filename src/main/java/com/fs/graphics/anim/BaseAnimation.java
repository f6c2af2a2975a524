/*
 * Tracks elapsed time against an optional duration, where a negative duration means none.
 */
package com.fs.graphics.anim;

/**
 * Something advanced over time by an AnimationManager. With a duration set, its progress runs
 * from 0 to 1 and it is done when the duration has passed; without one it never ends.
 */
public class BaseAnimation {

	private float elapsed = 0;
	private float duration = -1;

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void advance(float amount) {
		elapsed += amount;
	}

	public float getProgress() {
		if (duration < 0) return 0;
		// With duration 2, elapsed 0.5 gives 0.25 and elapsed 3 gives 1; a zero duration counts as
		// finished at once.
		return duration == 0 ? 1 : Math.min(1f, elapsed / duration);
	}

	public boolean isDone() {
		return duration >= 0 && elapsed >= duration;
	}
}
