/*
 * Adds Noise, an offset in [0, 1) that scrolls along a line's texture: init picks a random start
 * and advance moves it.
 */
package com.fs.starfarer.renderers;

/**
 * Noise under the shield arcs' names: NoiseUtil.NoiseType is NoiseTextures.NoiseType.
 */
public class NoiseUtil extends NoiseTextures {

	/**
	 * A texture offset that scrolls along a segment at a steady speed, from a random start.
	 */
	public static class Noise {
		public static final float SCROLL_SPEED = 50f;

		private final NoiseType type;
		private float offset = 0f;

		public Noise(NoiseType type) {
			this.type = type;
		}

		public void init() {
			offset = (float) Math.random();
		}

		/**
		 * Moves the offset by SCROLL_SPEED units a second, in units of segmentLength.
		 */
		public void advance(float amount, float segmentLength) {
			offset += amount * SCROLL_SPEED / segmentLength;
			// Keeps the offset in [0, 1). For example, amount 0.1 over a segment of 100 adds 0.05.
			offset -= (float) Math.floor(offset);
		}

		public float getOffset() {
			return offset;
		}
	}
}
