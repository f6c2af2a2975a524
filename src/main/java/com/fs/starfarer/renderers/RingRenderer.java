/*
 * Keeps a colour picked from the owner and ally flag on each advance, and draws a full ring in it.
 * render draws nothing until the first advance sets the colour. After that, a change in the wanted
 * colour starts a blend from whatever colour is showing at that moment.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

/**
 * A ring in its owner's colour. When the owner changes, the colour blends to the new one over
 * COLOR_CHANGE_TIME seconds.
 */
public class RingRenderer {

	public static final float COLOR_CHANGE_TIME = 0.5f;

	private float radius, thickness;
	private Color color = null, from = null, target = null;
	private float progress = 1f;
	private boolean additive = false;

	public RingRenderer(float radius, float thickness) {
		this.radius = radius;
		this.thickness = thickness;
	}

	/**
	 * The first call takes the wanted colour at once, with no blend. Later, a new wanted colour
	 * resets progress to 0 and blends from the colour now shown, so a change that arrives
	 * mid-blend does not jump. With amount 0.1, progress rises by 0.2 per call and reaches 1 after
	 * five calls.
	 */
	public void advance(float amount, int owner, boolean ally) {
		Color wanted = Utils.getColorForOwner(owner, ally);
		if (color == null) {
			color = target = wanted;
		} else if (!wanted.equals(target)) {
			from = color;
			target = wanted;
			progress = 0f;
		}
		if (progress < 1f) {
			progress = Math.min(1f, progress + amount / COLOR_CHANGE_TIME);
			color = ColorUtil.interpolate(from, target, progress);
		}
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public void setAdditiveBlend() {
		additive = true;
	}

	public void setNormalBlend() {
		additive = false;
	}

	public void render(float x, float y, float alphaMult) {
		if (color == null) return;
		ShapeRenderer.drawArc(HudDrawing.lineTexture, x, y, 0f, 360f, 20f, radius, thickness, color,
				255, 255, alphaMult, additive);
	}
}
