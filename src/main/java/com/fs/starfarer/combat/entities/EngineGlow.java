/*
 * Keeps one Glow per engine slot, made on first lookup, and on each advance eases its strength
 * toward a target picked from the ship's state. render only reads those strengths and draws each
 * lit nozzle as an additive triangle, so advance must run for the flames to change. A slot first
 * met in render starts at 0 and is skipped.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship's engine flames: each nozzle burns brighter and longer under thrust, dim when idle, and
 * goes out when its engine is out. Nozzles tied to the ship system burn only while it is on.
 */
public class EngineGlow {

	/** Strength of an idle flame; full thrust is 1. */
	public static final float IDLE_STRENGTH = 0.5f;
	/** How fast the strength follows the thrust, per second. */
	public static final float CHANGE_RATE = 2f;

	public static class Glow {
		/**
		 * Starts at 0, so a newly seen nozzle grows in from nothing.
		 */
		public float strength = 0;
	}

	private Ship ship;
	private Map<EngineSlot, Glow> glows = new HashMap<EngineSlot, Glow>();

	public EngineGlow(Ship ship) {
		this.ship = ship;
	}

	public void advance(float amount) {
		// Engines out give 0 for every nozzle, whatever the thrust.
		float target = !isEnabled() ? 0 : ship.getEngineController().isThrusting() ? 1f : IDLE_STRENGTH;
		for (EngineSlot slot : ship.getEngineLocations()) {
			Glow glow = getGlow(slot);
			// System-tied nozzles aim for 0 while the system is off, even under thrust.
			float t = slot.isSystemActivated() && !isActive() ? 0 : target;
			// Eased toward the target at CHANGE_RATE, scaled by the frame time.
			glow.strength = Utils.approach(glow.strength, t, CHANGE_RATE, 0, amount);
		}
	}

	/** The ship system is on (for the nozzles tied to it). */
	public boolean isActive() {
		return ship.getSystem() != null && ship.getSystem().isOn();
	}

	/** The engines are working. */
	public boolean isEnabled() {
		return !ship.isHulk() && !ship.isEngineDisabled();
	}

	public Glow getGlow(EngineSlot slot) {
		Glow glow = glows.get(slot);
		if (glow == null) {
			glow = new Glow();
			glows.put(slot, glow);
		}
		return glow;
	}

	/** Each nozzle as a flame of its width, its length times the strength, pointing back. */
	public void render(float alphaMult) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		for (EngineSlot slot : ship.getEngineLocations()) {
			float strength = getGlow(slot).strength;
			if (strength <= 0) continue;
			// Orange when the slot has no style or its style has no colour.
			Color c = slot.getStyle() != null && slot.getStyle().getColor() != null ? slot.getStyle().getColor() : Color.orange;
			Vector2f loc = slot.computePosition(ship.getLocation(), ship.getFacing());
			float angle = ship.getFacing() + slot.getAngle();
			Vector2f back = Utils.getUnitVector(angle);
			Vector2f side = Utils.perpendicular(back);
			// A nozzle 40 long at strength 0.5 draws a flame 20 long; a nozzle 10 wide gives w 5
			// on each side of its centre.
			float len = slot.getLength() * strength;
			float w = slot.getWidth() / 2f;
			GL11.glBegin(GL11.GL_TRIANGLES);
			// The two base vertices get alpha times strength and the tip gets zero, so the flame
			// fades toward its end and dims as it weakens.
			GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, alphaMult * strength);
			GL11.glVertex2f(loc.x + side.x * w, loc.y + side.y * w);
			GL11.glVertex2f(loc.x - side.x * w, loc.y - side.y * w);
			GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, 0);
			GL11.glVertex2f(loc.x + back.x * len, loc.y + back.y * len);
			GL11.glEnd();
		}
		// Restores ordinary alpha blending after the additive flames.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
}
