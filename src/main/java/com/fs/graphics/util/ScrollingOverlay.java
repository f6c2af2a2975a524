/*
 * advance writes into a 100-slot ring buffer, and render walks that buffer from oldest to newest
 * as one line strip.
 */
package com.fs.graphics.util;

import org.lwjgl.opengl.GL11;

/**
 * A strip chart of the last 100 frame times given to advance, newest on the right, one pixel a
 * frame and one pixel a millisecond, drawn over the screen.
 */
public class ScrollingOverlay {

	private float[] frames = new float[100];
	private int next = 0;

	public void advance(float amount) {
		frames[next] = amount;
		// After the write, next points at the oldest sample, which render draws at x.
		next = (next + 1) % frames.length;
	}

	public void render(int x, int y) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(0.5f, 1f, 0.5f, 1f);
		GL11.glBegin(GL11.GL_LINE_STRIP);
		for (int i = 0; i < frames.length; i++) {
			// An amount of 0.016 (16 ms) plots 16 pixels above y.
			GL11.glVertex2f(x + i, y + frames[(next + i) % frames.length] * 1000f);
		}
		GL11.glEnd();
	}
}
