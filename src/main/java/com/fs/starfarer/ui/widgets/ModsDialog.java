/*
 * Builds from a fleet member or a combat ship, taking the hull sprite and the name; only the ship
 * form can draw the hull bar, as a member leaves ship null. Setters only store values, and place
 * applies them all on each call, with defaults of white, full alpha, size 32 and every extra
 * shown.
 */
package com.fs.starfarer.ui.widgets;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.renderers.RectDraw;

import java.awt.Color;

/**
 * A ship's icon: its hull sprite in a colour, fitted into a square and turned, drawn where it is
 * placed; optionally with a border, its name below, and a bar of its hull level.
 */
public class ModsDialog {

	public static final String FONT = "graphics/fonts/victor14.fnt";

	private Sprite sprite;
	private String name;
	private Ship ship;
	private Color color = Color.white;
	private float alphaMult = 1f, size = 32f, facing = 0f;
	private boolean showBorder = true, showLabel = true, showStatus = true;

	public ModsDialog(FleetMember member) {
		sprite = new Sprite(member.getHullSpec().getSpriteSpec().getSpriteName());
		name = member.getShipName();
	}

	public ModsDialog(Ship ship) {
		this.ship = ship;
		sprite = new Sprite(ship.getHullSpec().getSpriteSpec().getSpriteName());
		name = ship.getName();
	}

	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	/**
	 * The icon fits in a square of the larger side.
	 */
	public void setSize(float width, float height) {
		this.size = Math.max(width, height);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	/**
	 * Draws the icon centred at (x, y), turned by the facing plus direction.
	 */
	public void place(float x, float y, float direction) {
		// Scales the image so its longer side equals size, keeping its shape: a 200x100 image at
		// size 32 scales by 0.16 to 32x16. The max with 1 keeps a zero-size image from dividing by
		// zero.
		float scale = size / Math.max(1f, Math.max(sprite.getTexture().getImageWidth(), sprite.getTexture().getImageHeight()));
		sprite.setSize(sprite.getTexture().getImageWidth() * scale, sprite.getTexture().getImageHeight() * scale);
		sprite.setCenter(sprite.getWidth() / 2f, sprite.getHeight() / 2f);
		sprite.setAngle(facing + direction);
		sprite.setColor(color);
		sprite.setAlphaMult(alphaMult);
		sprite.renderAtCenter(x, y);
		float half = size / 2f;
		if (showBorder) {
			RectDraw.drawOutline(x - half, y - half, size, size, 1f, color, alphaMult);
		}
		if (showStatus && ship != null) {
			float level = ship.getHullLevel();
			// A bar 2 units thick, 2 to 4 units past the square's low-y edge, as wide as size
			// times hull level: size 32 at level 0.5 gives 16.
			RectDraw.drawQuad(x - half, y - half - 4f, x - half, y - half - 2f, x - half + size * level, y - half - 2f,
					x - half + size * level, y - half - 4f, color, alphaMult, false);
		}
		if (showLabel && name != null) {
			// A new text renderer is made on every place call; the text is centred 8 units past
			// that edge plus half its height.
			TextRenderer label = new TextRenderer(name, FONT);
			label.setColor(color);
			label.setAlphaMult(alphaMult);
			label.setCentered(true);
			label.render(x, y - half - 8f - label.getHeight() / 2f);
		}
	}
}
