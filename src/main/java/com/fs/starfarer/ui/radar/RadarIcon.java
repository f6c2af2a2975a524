/*
 * Subclasses supply where, in what colour and whether to draw; this class maps the location
 * through a view that is static, so every icon renders against the last setView call. Each icon
 * owns a pulse Fader that advance must drive each frame, and its brightness mixes the idle and
 * base alpha into the glow.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.util.Fader;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * One thing on the combat radar: its blip is drawn where the target is, on the radar's scale, and
 * glows with a pulse that runs between the idle and the base alpha.
 */
public abstract class RadarIcon {

	private static Vector2f viewCenter = new Vector2f();
	private static float viewX, viewY, viewScale = 1f;

	/**
	 * Where the radar is: the world point at its middle, that middle on the screen, and pixels per
	 * world unit.
	 */
	public static void setView(Vector2f worldCenter, float screenX, float screenY, float scale) {
		viewCenter.set(worldCenter);
		viewX = screenX;
		viewY = screenY;
		viewScale = scale;
	}

	private RadarBlip blip;
	private Fader pulse = new Fader(0f, 0.5f, 0.5f, true, true);

	public RadarIcon() {
		pulse.fadeIn();
	}

	public RadarBlip getBlip() {
		return blip;
	}

	public void setBlip(RadarBlip blip) {
		this.blip = blip;
	}

	public void advance(float amount) {
		pulse.advance(amount);
	}

	public void render(float alphaMult) {
		if (isHidden()) return;
		Vector2f location = getLocation2();
		// World offset from the view centre times the scale, added to the screen middle: centre
		// (1000, 500), middle (200, 150), scale 0.1 and a target at (1400, 300) give (240, 130).
		float x = viewX + (location.x - viewCenter.x) * viewScale;
		float y = viewY + (location.y - viewCenter.y) * viewScale;
		blip.setColor(getColor());
		blip.setGlowColor(getColor());
		blip.render(x, y, alphaMult);
		// Idle 0.2, base 1 and a brightness of 0.5 give a glow of 0.6.
		float glow = getIdleAlpha() + (getBaseAlpha() - getIdleAlpha()) * pulse.getBrightness();
		blip.renderPulse(x, y, glow, alphaMult);
	}

	protected abstract Vector2f getLocation2();

	protected abstract Color getColor();

	protected abstract boolean isHidden();

	/**
	 * The glow at the top of the pulse.
	 */
	protected abstract float getBaseAlpha();

	/**
	 * The glow at the bottom of the pulse.
	 */
	protected abstract float getIdleAlpha();
}
