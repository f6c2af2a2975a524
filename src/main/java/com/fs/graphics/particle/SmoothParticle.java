/*
 * Draws a particle of the given diameter at its position: a textured quad when it has a texture
 * and textures are on, otherwise a triangle fan. Both use the color's alpha times the particle's
 * brightness.
 */
package com.fs.graphics.particle;

import com.fs.graphics.DisplayDriver;
import com.fs.graphics.Texture;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * A round particle: its texture drawn size across, or, without one, a disc that fades from its
 * color at the center to clear at the edge.
 */
public class SmoothParticle extends BaseParticle {

	private Color color;
	private float size;
	private Texture texture;

	public SmoothParticle(Color color, float size) {
		this.color = color;
		this.size = size;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	@Override
	public void render() {
		// With color alpha 200 and brightness 0.5 this is 100.
		float alpha = color.getAlpha() * getBrightness();
		float r = size / 2f;
		if (texture != null && DisplayDriver.isTexturesEnabled()) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			texture.bind();
			color(alpha);
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(x - r, y - r);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(x - r, y + r);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(x + r, y + r);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(x + r, y - r);
			GL11.glEnd();
			return;
		}
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		color(alpha);
		GL11.glVertex2f(x, y);
		// The rim vertices get alpha 0, and GL blends from the center's alpha, so the disc fades
		// toward its edge.
		color(0);
		// Thirteen rim points, the last equal to the first, close the 12-segment fan.
		for (int i = 0; i <= 12; i++) {
			double a = Math.PI * 2 * i / 12;
			GL11.glVertex2f(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
		}
		GL11.glEnd();
	}

	private void color(float alpha) {
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) alpha);
	}
}
