/*
 * Draws, while selected is true and alphaMult is positive, two short strokes at each corner of a
 * square centred on the entity, whose half-side is the entity's radius plus PAD.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.renderers.HudDrawing;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;

/**
 * Four corner brackets drawn around an entity while it is selected.
 */
public class SelectionIndicator {

	public static final Color COLOR = new Color(170, 220, 255);
	public static final float PAD = 15f;

	private SectorEntityToken entity;
	private boolean selected = false;

	public SelectionIndicator(SectorEntityToken entity) {
		this.entity = entity;
	}

	public void render(float alphaMult) {
		if (!selected || alphaMult <= 0) return;
		float x = entity.getLocation().x, y = entity.getLocation().y;
		float r = entity.getRadius() + PAD;
		float len = r * 0.4f;
		// The signs sx and sy each take -1 and 1, which gives the four corners; each corner's two
		// 2-pixel strokes run inward along x and along y for 40% of r, so a radius of 35 gives r =
		// 50 and strokes 20 long.
		for (int sx = -1; sx <= 1; sx += 2) {
			for (int sy = -1; sy <= 1; sy += 2) {
				float cx = x + sx * r, cy = y + sy * r;
				ShapeRenderer.drawTexturedLine(HudDrawing.lineTexture, cx, cy, cx - sx * len, cy, 2f, COLOR, alphaMult, alphaMult, alphaMult, false);
				ShapeRenderer.drawTexturedLine(HudDrawing.lineTexture, cx, cy, cx, cy - sy * len, 2f, COLOR, alphaMult, alphaMult, alphaMult, false);
			}
		}
	}
}
