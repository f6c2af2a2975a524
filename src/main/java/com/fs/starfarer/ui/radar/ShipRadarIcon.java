/*
 * Feeds the radar a ship's location and a colour from its owner and ally flag, hides it outside
 * the player's fog-of-war view, and uses the hull's sprite as a square blip.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * A ship on the radar, drawn as its hull turned to its facing; enemy ships glow, and are only
 * shown where the player can see them.
 */
public class ShipRadarIcon extends RadarIcon {
	private Ship ship;

	public ShipRadarIcon(Ship ship, float size) {
		this.ship = ship;
		RadarBlip blip = new RadarBlip(new Sprite(ship.getSpec().getHullSpec().getSpriteSpec().getSpriteName()));
		blip.setSize(size, size);
		setBlip(blip);
	}

	@Override
	public void render(float alphaMult) {
		// The angle is set before each draw, as the facing less 90 degrees: facing 90 gives 0.
		getBlip().setAngle(ship.getFacing() - 90f);
		super.render(alphaMult);
	}

	@Override
	protected Vector2f getLocation2() {
		return ship.getLocation();
	}

	@Override
	protected Color getColor() {
		return Utils.getColorForOwner(ship.getOwner(), ship.isAlly());
	}

	@Override
	protected boolean isHidden() {
		return !CombatEngine.getInstance().getPlayerPOVFog().isVisible(ship);
	}

	@Override
	protected float getBaseAlpha() {
		// Ships of the player's side get no glow; all others pulse between 0.2 and 1.
		return ship.getOwner() == CombatEngine.getInstance().getPlayerId() ? 0f : 1f;
	}

	@Override
	protected float getIdleAlpha() {
		return ship.getOwner() == CombatEngine.getInstance().getPlayerId() ? 0f : 0.2f;
	}
}
