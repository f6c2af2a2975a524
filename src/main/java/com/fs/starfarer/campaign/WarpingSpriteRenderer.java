/*
 * Gives each grid corner a random phase and keeps an elapsed clock. Each render draws cols by rows
 * textured quads whose corners are offset by sines of phase plus elapsed time. Neighbouring quads
 * compute the same shift for a shared corner, so the mesh stays seamless.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.opengl.GL11;

/**
 * Draws a sprite as a grid of quads whose inner corners sway on slow sine waves, so the image
 * seems to ripple (hyperspace's background). The edges stay put.
 */
public class WarpingSpriteRenderer implements DoNotObfuscate {

	public static final float MAX_SHIFT = 0.25f;
	public static final float RATE = 0.5f;

	private int cols, rows;
	private float[][] phase;
	private float elapsed = 0f;

	public WarpingSpriteRenderer(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
		// One more corner than cells in each direction.
		phase = new float[cols + 1][rows + 1];
		for (int i = 0; i <= cols; i++) {
			for (int j = 0; j <= rows; j++) {
				phase[i][j] = (float) (Math.random() * Math.PI * 2);
			}
		}
	}

	public void advance(float amount) {
		elapsed += amount;
	}

	/**
	 * How far a grid corner is shifted, as a fraction of a cell; 0 on the border.
	 */
	private float shift(int i, int j, boolean x) {
		if (i == 0 || j == 0 || i == cols || j == rows) return 0f;
		// The y offset uses a shifted phase, so a corner traces an ellipse instead of a diagonal
		// line; each axis moves at most 0.25 of a cell either way.
		float p = phase[i][j] + (x ? 0f : 1.7f);
		return (float) Math.sin(p + elapsed * RATE) * MAX_SHIFT;
	}

	public void renderNoBlendOrRotate(Sprite sprite, float x, float y, boolean noBlend) {
		float w = sprite.getWidth(), h = sprite.getHeight();
		float cw = w / cols, ch = h / rows;
		// Texture coordinates are divided up to the sprite's max U and V, not up to 1.
		float tw = sprite.getMaxU() / cols, th = sprite.getMaxV() / rows;
		sprite.bind();
		if (noBlend) {
			GL11.glDisable(GL11.GL_BLEND);
		} else {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Opaque white, so the texture is drawn with its own colours.
		GL11.glColor4f(1f, 1f, 1f, 1f);
		GL11.glBegin(GL11.GL_QUADS);
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				vertex(i, j, x, y, cw, ch, tw, th);
				vertex(i + 1, j, x, y, cw, ch, tw, th);
				vertex(i + 1, j + 1, x, y, cw, ch, tw, th);
				vertex(i, j + 1, x, y, cw, ch, tw, th);
			}
		}
		GL11.glEnd();
	}

	private void vertex(int i, int j, float x, float y, float cw, float ch, float tw, float th) {
		GL11.glTexCoord2f(i * tw, j * th);
		// The texture coordinate stays on the regular grid while the vertex moves, and this is
		// what bends the image.
		GL11.glVertex2f(x + (i + shift(i, j, true)) * cw, y + (j + shift(i, j, false)) * ch);
	}
}
