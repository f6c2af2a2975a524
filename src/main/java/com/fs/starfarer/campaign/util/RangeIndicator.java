/*
 * Stores its look through setters and draws it all in render. The fader's brightness scales the
 * alpha, and nothing is drawn when the alpha reaches zero.
 */
package com.fs.starfarer.campaign.util;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.renderers.HudDrawing;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;

/**
 * A ring at a range around an entity: in one colour, or in segments alternating with a second
 * colour. A ring that is not circular is drawn as four brackets; a fading one dims toward the ends
 * of each arc.
 */
public class RangeIndicator {

	private SectorEntityToken entity;
	private Fader fader = new Fader(0f, 0.25f, 0.25f);
	private float range, width = 10f;
	private Color color = Color.white, secondary = null;
	private int segments = 0;
	private boolean circular = true, fading = false;

	public RangeIndicator(SectorEntityToken entity) {
		this.entity = entity;
		// The range starts at the entity's radius until setRange is called.
		range = entity.getRadius();
	}

	public void setRange(float range) {
		this.range = range;
	}

	public void setColors(Color color, Color secondary, int segments) {
		this.color = color;
		this.secondary = secondary;
		this.segments = segments;
	}

	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setFading(boolean fading) {
		this.fading = fading;
	}

	public Fader getFader() {
		return fader;
	}

	public void render(float x, float y, float alphaMult) {
		float alpha = alphaMult * fader.getBrightness();
		if (alpha <= 0) return;
		// The ends value is 0 when fading and 255 otherwise, while the start of each arc always
		// keeps 255.
		int ends = fading ? 0 : 255;
		float arc = circular ? 360f : 45f;
		float step = circular ? 360f : 90f;
		// A circular ring takes one pass from 0 to 360. Otherwise, four 45-degree arcs start at
		// 22.5, 112.5, 202.5 and 292.5, centred on the diagonals at 45, 135, 225 and 315 degrees.
		for (float start = circular ? 0f : 45f - arc / 2f; start < 360f; start += step) {
			// Two tones need both a second colour and a positive segment count; otherwise the
			// single colour is used.
			if (secondary != null && segments > 0) {
				ShapeRenderer.drawTwoToneArc(x, y, start, start + arc, 20f, range, width, color, secondary, segments,
						255, ends, alpha, false);
			} else {
				ShapeRenderer.drawArc(HudDrawing.lineTexture, x, y, start, start + arc, 20f, range, width, color, 255, ends, alpha, false);
			}
		}
	}
}
