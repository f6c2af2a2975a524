/*
 * Each instance holds one line's ends, width and colors. preBatch and postBatch open and close one
 * GL_QUADS block and read no fields, so any instance may bracket a batch of renderFixed calls from
 * many lines. Between them only vertex and color calls may run, as GL allows inside glBegin and
 * glEnd.
 */
package com.fs.graphics.particle;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * A line drawn as a quad of some width whose color runs from one end to the other, glowing
 * additively. Many lines are drawn as one batch: preBatch, then renderFixed for each, then
 * postBatch.
 */
public class TexturedLine {

	private Color colorFrom = Color.white, colorTo = Color.white;
	private float width = 1;
	private float fromX, fromY, toX, toY;

	public void setColorFrom(Color color) {
		colorFrom = color;
	}

	public void setColorTo(Color color) {
		colorTo = color;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setFrom(float x, float y) {
		fromX = x;
		fromY = y;
	}

	public void setTo(float x, float y) {
		toX = x;
		toY = y;
	}

	public void preBatch() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glBegin(GL11.GL_QUADS);
	}

	/**
	 * Adds the line from the current ends to the batch.
	 */
	public void renderFixed() {
		float dx = toX - fromX, dy = toY - fromY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// A zero-length line would divide by zero below; it adds no vertices, so the batch keeps
		// whole quads.
		if (length == 0) return;
		// The half-width normal: from (0, 0) to (10, 0) with width 4 it is (0, 2), giving corners
		// (0, -2), (0, 2), (10, 2) and (10, -2).
		float nx = -dy / length * width / 2f, ny = dx / length * width / 2f;
		color(colorFrom);
		GL11.glVertex2f(fromX - nx, fromY - ny);
		GL11.glVertex2f(fromX + nx, fromY + ny);
		color(colorTo);
		GL11.glVertex2f(toX + nx, toY + ny);
		GL11.glVertex2f(toX - nx, toY - ny);
	}

	public void postBatch() {
		GL11.glEnd();
	}

	private static void color(Color c) {
		GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) c.getAlpha());
	}
}
