/*
 * Draws a resizable nine-slice border in immediate-mode OpenGL. The constructor looks up the
 * texture once and fixes the size. render lays a four-by-four grid of screen points over a
 * four-by-four grid of texture coordinates and emits the nine cells as quads. It turns on
 * texturing and alpha blending and sets the colour, and it does not restore that state afterwards.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.Texture;
import com.fs.starfarer.settings.StarfarerSettings;

import org.lwjgl.opengl.GL11;

/**
 * A border drawn from a "ui" frame image cut in three by three: the corners keep their size, the
 * edges stretch along the sides and the middle fills the rest.
 */
public class BackgroundFrame {

	private Texture texture;
	private float width, height;

	public BackgroundFrame(String frameKey, float width, float height) {
		this.texture = StarfarerSettings.getTexture("ui", frameKey);
		this.width = width;
		this.height = height;
	}

	public void render(float x, float y, float alphaMult) {
		// The corner size c is a third of the image width, capped at half the smaller side so that
		// opposite corners never overlap; for a 96-pixel image and a 200 by 40 frame, c = min(32,
		// 20) = 20, which leaves the middle row with no height.
		float c = Math.min(texture.getImageWidth() / 3f, Math.min(width, height) / 2f);
		float[] xs = {x, x + c, x + width - c, x + width};
		float[] ys = {y, y + c, y + height - c, y + height};
		float mu = texture.getTextureWidth(), mv = texture.getTextureHeight();
		// Texture coordinates split at thirds of getTextureWidth and getTextureHeight, so each
		// cell samples one third of the image whatever c turns out to be.
		float[] us = {0, mu / 3f, mu * 2f / 3f, mu};
		float[] vs = {0, mv / 3f, mv * 2f / 3f, mv};
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(1, 1, 1, alphaMult);
		GL11.glBegin(GL11.GL_QUADS);
		// Cell (i, j) spans columns i to i+1 and rows j to j+1; its corners go out as (i, j), (i,
		// j+1), (i+1, j+1), (i+1, j).
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				GL11.glTexCoord2f(us[i], vs[j]); GL11.glVertex2f(xs[i], ys[j]);
				GL11.glTexCoord2f(us[i], vs[j + 1]); GL11.glVertex2f(xs[i], ys[j + 1]);
				GL11.glTexCoord2f(us[i + 1], vs[j + 1]); GL11.glVertex2f(xs[i + 1], ys[j + 1]);
				GL11.glTexCoord2f(us[i + 1], vs[j]); GL11.glVertex2f(xs[i + 1], ys[j]);
			}
		}
		GL11.glEnd();
	}
}
