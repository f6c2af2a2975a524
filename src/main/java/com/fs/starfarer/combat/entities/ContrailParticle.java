/*
 * Each render call draws the puff from the fields given at construction plus the position, age,
 * maxAge and brightness it inherits from BaseParticle, so only render decides its look.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.particle.BaseParticle;
import com.fs.starfarer.loading.specs.EngineSlot;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * One puff of an engine's contrail: a soft disc that widens from its start to its end width as it
 * ages and fades out, added onto what is behind it for a GLOW slot.
 */
public class ContrailParticle extends BaseParticle {

	private Color color;
	private float width;
	private float endWidth;
	private EngineSlot.BlendMode mode;

	public ContrailParticle(Color color, float width, float endWidth, EngineSlot.BlendMode mode) {
		this.color = color;
		this.width = width;
		this.endWidth = endWidth;
		this.mode = mode;
	}

	@Override
	public void render() {
		// Age as a share of the lifetime, capped at 1; with a maxAge of zero or less the puff
		// counts as fully aged.
		float f = maxAge <= 0 ? 1 : Math.min(1f, age / maxAge);
		// Radius is half the interpolated width: width 10 and endWidth 30 at f 0.25 give (10 + 20
		// * 0.25) / 2 = 7.5.
		float r = (width + (endWidth - width) * f) / 2f;
		float alpha = color.getAlpha() / 255f * getBrightness();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, mode == EngineSlot.BlendMode.GLOW ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		// Full alpha at the centre and zero alpha on the rim make the disc fade to nothing at its
		// edge.
		GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, alpha);
		GL11.glVertex2f(x, y);
		GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0);
		// Thirteen rim points, i from 0 to 12, so the last lands on the first and closes the fan.
		for (int i = 0; i <= 12; i++) {
			double a = Math.PI * 2 * i / 12;
			GL11.glVertex2f(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
		}
		GL11.glEnd();
		// Back to ordinary alpha blending so that later drawing is not additive.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
}
