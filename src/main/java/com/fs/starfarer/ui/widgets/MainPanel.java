/*
 * Draws an objective's icon sprite as a square of the given size centred on a point, tinted by
 * setColor, which goes straight to the sprite.
 */
package com.fs.starfarer.ui.widgets;

import com.fs.graphics.Sprite;
import com.fs.starfarer.combat.entities.BattleObjective;

import java.awt.Color;

/**
 * An objective's icon in a colour, fitted into a square, drawn where it is placed.
 */
public class MainPanel {

	private Sprite sprite;
	private float size = 32f;

	public MainPanel(BattleObjective objective) {
		sprite = new Sprite(objective.getIconName());
	}

	public void setSize(float width, float height) {
		// Only the larger side is kept and the sprite is set to that square, so 40x20 draws at
		// 40x40 whatever the image's shape.
		size = Math.max(width, height);
	}

	public void setColor(Color color) {
		sprite.setColor(color);
	}

	/**
	 * Draws the icon centred at (x, y), turned to the facing.
	 */
	public void place(float x, float y, float facing) {
		sprite.setSize(size, size);
		sprite.setCenter(size / 2f, size / 2f);
		sprite.setAngle(facing);
		sprite.renderAtCenter(x, y);
	}
}
