/*
 * addFlash raises the brightness, advanceImpl lowers it, and renderImpl draws a white quad at that
 * brightness.
 */
package com.fs.starfarer.renderers.damage;

import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.ui.ComponentBase;

import java.awt.Color;

/**
 * A white flash over the screen: a flash raises its brightness, which then falls off at DECAY a
 * second. Drawn over the component's rectangle, which the HUD sizes to the screen.
 */
public class Whiteout extends ComponentBase {

	public static final float DECAY = 1.5f;

	private float brightness = 0f;

	public void addFlash(float brightness) {
		// A weaker flash never lowers a stronger one that is still fading, and the result is
		// capped at 1. A flash of 0.8 reaches 0 after about 0.53 seconds.
		this.brightness = Math.min(1f, Math.max(this.brightness, brightness));
	}

	@Override
	protected void advanceImpl(float amount) {
		brightness = Math.max(0f, brightness - DECAY * amount);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		if (brightness <= 0) return;
		float x = getPosition().getX(), y = getPosition().getY(), w = getWidth(), h = getHeight();
		RectDraw.drawQuad(x, y, x, y + h, x + w, y + h, x + w, y, Color.white, alphaMult * brightness, true);
	}
}
