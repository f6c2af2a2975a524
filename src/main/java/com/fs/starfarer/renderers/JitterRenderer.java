/*
 * Renders one sprite copies times, each at a point spread uniformly within maxJitter of (x, y) on
 * both axes; zero copies draws nothing.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;

/**
 * Draws a sprite several times, each copy shifted by a random offset of up to maxJitter pixels,
 * so that it shimmers.
 */
public class JitterRenderer {

	public static void renderWithJitter(Sprite sprite, float x, float y, float maxJitter, int copies) {
		for (int i = 0; i < copies; i++) {
			float dx = maxJitter * ((float) Math.random() * 2f - 1f);
			float dy = maxJitter * ((float) Math.random() * 2f - 1f);
			sprite.renderAtCenter(x + dx, y + dy);
		}
	}
}
