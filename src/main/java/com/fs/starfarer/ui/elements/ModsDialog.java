/*
 * The class holds one sprite for the hull named by the member's hull spec, a schematic grid that
 * starts disabled, and the tint, scale, facing and mode settings that renderWithCorners reads.
 * renderWithCorners takes one of three paths. It uses the schematic when the grid is enabled and
 * the pass is not a glow. It uses a jittered draw for glow passes with jitter on. Otherwise it
 * draws the sprite plainly into the corners. Both sprite paths restore normal blending at the end.
 */
package com.fs.starfarer.ui.elements;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.renderers.JitterRenderer;
import com.fs.starfarer.renderers.SpotlightGrid;

import java.awt.Color;

/**
 * A preview of a fleet member's hull drawn into a quad: as its schematic (a grid masked by the
 * hull's shape) while the schematic is on, else as its sprite tinted toward the tint colour; a
 * glow pass adds it again additively. The other parts of a ship (shields, engines, weapons,
 * fighters, damage, modules, engine glow) are switched by the render flags; a hull preview has
 * none of them drawn.
 */
public class ModsDialog {

	private Sprite sprite;
	private SpotlightGrid schematic = new SpotlightGrid();
	private Color tint = Color.white;
	private float tintStrength = 0f;
	/**
	 * facing is in degrees; 90 draws the sprite unrotated, since the angle set is facing minus 90.
	 * Scale and zoom multiply the reported size.
	 */
	private float facing = 90f, zoom = 1f, scaleX = 1f, scaleY = 1f;
	/**
	 * noJitter starts true, so glow passes draw plainly until it is cleared.
	 */
	private boolean noJitter = true, iconMode = false;
	private boolean renderShields = true, renderEngines = true, renderWeapons = true, renderFighters = true,
			renderDamage = true, renderModules = true, renderGlow = true;

	public ModsDialog(FleetMember member) {
		sprite = new Sprite(member.getHullSpec().getSpriteSpec().getSpriteName());
		// Starts off, so a new preview draws the tinted sprite until a caller enables the grid
		// through getSchematic.
		schematic.setEnabled(false);
	}

	public SpotlightGrid getSchematic() {
		return schematic;
	}

	public void setRenderShields(boolean b) { renderShields = b; }
	public void setRenderEngines(boolean b) { renderEngines = b; }
	public void setRenderWeapons(boolean b) { renderWeapons = b; }
	public void setRenderFighters(boolean b) { renderFighters = b; }
	public void setRenderDamage(boolean b) { renderDamage = b; }
	public void setRenderModules(boolean b) { renderModules = b; }
	public void setRenderGlow(boolean b) { renderGlow = b; }

	public void setTint(Color tint) {
		this.tint = tint;
	}

	public void setTintStrength(float tintStrength) {
		this.tintStrength = tintStrength;
	}

	/**
	 * The colour of the schematic's grid.
	 */
	public void setStyleColor(Color color) {
		// The same colour is passed for both of the grid's colours.
		schematic.setColors(color, color);
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setNoJitter(boolean noJitter) {
		this.noJitter = noJitter;
	}

	/**
	 * An icon is drawn at half opacity.
	 */
	public void setIconMode(boolean iconMode) {
		this.iconMode = iconMode;
	}

	/**
	 * The hull sprite's width at the current scale and zoom.
	 */
	public float getWidth() {
		// Example: a 200-pixel image with scaleX 1.5 and zoom 2 gives 600.
		return sprite.getTexture().getImageWidth() * scaleX * zoom;
	}

	public float getHeight() {
		return sprite.getTexture().getImageHeight() * scaleY * zoom;
	}

	/**
	 * Draws the hull into the quad (x1, y1) .. (x4, y4); with glowBase, as an additive glow at
	 * alpha times glowBase. Jitter shakes a glow pass by up to a pixel.
	 */
	public void renderWithCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
			float alpha, Float glowBase) {
		// Icon mode halves first, then glow scales the result. Example: alpha 0.8 in icon mode
		// with glowBase 0.5 gives 0.2.
		float a = iconMode ? alpha * 0.5f : alpha;
		if (glowBase != null) {
			a *= glowBase;
			sprite.setAdditiveBlend();
		} else {
			sprite.setNormalBlend();
		}
		// A glow pass never uses the schematic, so a glow over a schematic draws the sprite
		// itself. This path returns before the tint and angle are applied.
		if (schematic.isEnabled() && glowBase == null) {
			schematic.renderMaskedCorners(sprite, x1, y1, x2, y2, x3, y3, x4, y4, a, true);
			return;
		}
		// tintStrength sets how far the colour moves from white toward the tint.
		sprite.setColor(ColorUtil.interpolate(Color.white, tint, tintStrength));
		sprite.setAlphaMult(a);
		sprite.setAngle(facing - 90f);
		if (glowBase != null && !noJitter) {
			// The jitter draw takes a centre and a size, so the quad is reduced to an upright box
			// through corners 1 and 3, drawn at the sprite's angle. Example: corners (0, 0) and
			// (100, 50) give centre (50, 25) and size 100 by 50.
			float cx = (x1 + x3) / 2f, cy = (y1 + y3) / 2f;
			sprite.setSize(Math.abs(x3 - x1), Math.abs(y3 - y1));
			JitterRenderer.renderWithJitter(sprite, cx, cy, 1f, 2);
		} else {
			sprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		}
		// Reset so a later draw of this sprite is not left in additive blending.
		sprite.setNormalBlend();
	}
}
