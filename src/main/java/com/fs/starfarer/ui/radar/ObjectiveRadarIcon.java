/*
 * Feeds the radar an objective's location, its owner's colour and its own icon as a square blip;
 * objectives are never hidden by the fog.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * An objective on the radar, in its owner's colour; it glows while another side holds it.
 */
public class ObjectiveRadarIcon extends RadarIcon {
	private BattleObjective objective;

	public ObjectiveRadarIcon(BattleObjective objective, float size) {
		this.objective = objective;
		RadarBlip blip = new RadarBlip(new Sprite(objective.getIconName()));
		blip.setSize(size, size);
		setBlip(blip);
	}

	@Override
	protected Vector2f getLocation2() {
		return objective.getLocation();
	}

	@Override
	protected Color getColor() {
		return Utils.getColorForOwner(objective.getOwner());
	}

	@Override
	protected boolean isHidden() {
		return false;
	}

	@Override
	protected float getBaseAlpha() {
		// Pulses between 0.2 and 1 while held by others, and shows no glow otherwise.
		return isHeldByOthers() ? 1f : 0f;
	}

	@Override
	protected float getIdleAlpha() {
		return isHeldByOthers() ? 0.2f : 0f;
	}

	private boolean isHeldByOthers() {
		// Counts as held by others when the owner is neither the player's side nor 100.
		return objective.getOwner() != CombatEngine.getInstance().getPlayerId() && objective.getOwner() != 100;
	}
}
