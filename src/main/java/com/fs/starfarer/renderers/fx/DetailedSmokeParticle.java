/*
 * Drawn as a fan with the colour's own alpha, scaled by getBrightness, at the centre and clear at
 * the rim. age, maxAge, x, y and angle come from the base particle.
 */
package com.fs.starfarer.renderers.fx;

import com.fs.graphics.particle.BaseParticle;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * A puff of smoke: a soft disc, turned by its angle, that grows from its start size to its end
 * size over its life while it fades.
 */
public class DetailedSmokeParticle extends BaseParticle {

	private Color color;
	private float startSize, endSize;

	public DetailedSmokeParticle(Color color, float startSize, float endSize) {
		this.color = color;
		this.startSize = startSize;
		this.endSize = endSize;
	}

	public float getSize() {
		// Clamped so the size stays at endSize once age passes maxAge. Halfway through its life, a
		// puff that grows from 10 to 30 is 20 across.
		return startSize + (endSize - startSize) * Math.min(1f, age / maxAge);
	}

	@Override
	public void render() {
		float r = getSize() / 2f;
		// getAlpha is 0 to 255, so the value stays in byte range while the brightness is at most
		// 1.
		float alpha = color.getAlpha() * getBrightness();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) alpha);
		GL11.glVertex2f(x, y);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) 0);
		for (int i = 0; i <= 8; i++) {
			double a = Math.toRadians(angle) + Math.PI * 2 * i / 8;
			// Every other rim point sits at 80% of the radius, which gives a four-lobed edge that
			// turns with angle.
			float wobble = (i % 2 == 0) ? 1f : 0.8f;
			GL11.glVertex2f(x + r * wobble * (float) Math.cos(a), y + r * wobble * (float) Math.sin(a));
		}
		GL11.glEnd();
	}
}
