/*
 * Gives the radar a missile's location and its owner's colour, and hides it while the player's fog
 * of war does not show it; the blip is a square of the given size.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * A missile on the radar, drawn as a small dot where the player can see it.
 */
public class MissileRadarIcon extends RadarIcon {
	private Missile missile;

	public MissileRadarIcon(Missile missile, float size) {
		this.missile = missile;
		RadarBlip blip = new RadarBlip(new Sprite("graphics/hud/radar_missile.png"));
		blip.setSize(size, size);
		setBlip(blip);
	}

	@Override
	protected Vector2f getLocation2() {
		return missile.getLocation();
	}

	@Override
	protected Color getColor() {
		return Utils.getColorForOwner(missile.getOwner());
	}

	@Override
	protected boolean isHidden() {
		return !CombatEngine.getInstance().getPlayerPOVFog().isVisible(missile);
	}

	@Override
	protected float getBaseAlpha() {
		// Base and idle alpha are both 0, so the pulse never shows a glow for missiles.
		return 0f;
	}

	@Override
	protected float getIdleAlpha() {
		return 0f;
	}
}
