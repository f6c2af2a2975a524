/*
 * Models a ship's energy shield: its on/off state, an arc that unfolds and folds at a fixed rate,
 * an omni facing that turns toward an aim, and a short glow after hits. advance must run every
 * frame. It drops the shield on overload or venting, moves activeArc toward the full arc or zero,
 * and charges upkeep while on. It also turns omni shields and lets the glow fade. isWithinArc and
 * render both use the current activeArc and getFacing, so a half-unfolded shield blocks and shows
 * only its unfolded part.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ShieldSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship's energy shield: a circle around the ship that, when raised, blocks hits within its arc
 * and turns their damage into hard flux. It unfolds over time when raised and costs flux upkeep
 * while up. A FRONT shield stays centred on the ship's facing; an OMNI shield turns toward where
 * it is aimed.
 */
public class ShieldSystem implements ShieldAPI {

	/** Seconds a full 360-degree unfold takes; smaller arcs unfold in proportion. */
	public static final float UNFOLD_TIME_FOR_FULL_CIRCLE = 1f;
	/** Degrees per second an omni shield turns. */
	public static final float OMNI_TURN_RATE = 180f;
	/** Seconds a hit lights the shield. */
	public static final float HIT_GLOW_TIME = 0.25f;

	/**
	 * The full arc in degrees; activeArc grows up to it.
	 */
	private float arc;
	private float radius;
	private float upkeep;
	/**
	 * Stored only to be reported by getFluxPerPointOfDamage.
	 */
	private float fluxPerDamage;
	private ShieldType type;
	private Ship ship;
	private Color innerColor = new Color(100, 170, 255, 75);
	private Color ringColor = new Color(200, 230, 255, 255);
	/**
	 * The shield's centre in the ship's frame, rotated by facing in getLocation.
	 */
	private Vector2f center = new Vector2f();

	private boolean on = false;
	/**
	 * Degrees currently unfolded, from 0 to arc; it shrinks back after the shield is turned off.
	 */
	private float activeArc = 0;
	/** Relative to the ship's facing. */
	private float relativeFacing = 0;
	/**
	 * Null until forceFacing is first called; an omni shield does not turn before then.
	 */
	private Float aimAngle = null;
	/**
	 * Seconds of hit glow left, from HIT_GLOW_TIME down to 0.
	 */
	private float hitGlow = 0;

	public ShieldSystem(ShieldSpec spec, float arc, float radius, float upkeep, float fluxPerDamage, ShieldType type, Ship ship) {
		this.arc = arc;
		this.radius = radius;
		this.upkeep = upkeep;
		this.fluxPerDamage = fluxPerDamage;
		this.type = type;
		this.ship = ship;
	}

	/**
	 * Unfolds or folds, turns an omni shield toward its aim, and charges upkeep while up. Venting
	 * or an overload drops the shield.
	 */
	public void advance(float amount) {
		// Checked before the unfold step, so the shield starts folding in the same frame it is
		// dropped.
		if (on && ship.getFluxTracker().isOverloadedOrVenting()) {
			on = false;
		}
		// At 360 degrees a second, a 0.1 second frame unfolds 36 degrees, so a 120-degree shield
		// is fully open in a third of a second.
		float unfoldRate = 360f / UNFOLD_TIME_FOR_FULL_CIRCLE;
		if (on) {
			activeArc = Math.min(arc, activeArc + unfoldRate * amount);
			// Upkeep is charged per second while on, even during unfolding: an upkeep of 50 over a
			// 0.1 second frame adds 5 flux.
			ship.getFluxTracker().increaseFlux(upkeep * amount, false, false);
		} else {
			activeArc = Math.max(0, activeArc - unfoldRate * amount);
		}
		if (isOmni() && aimAngle != null) {
			// The aim becomes an angle relative to the ship's facing, so the shield keeps its aim
			// as the ship turns.
			float target = Utils.shortestAngle(ship.getFacing(), aimAngle);
			float diff = Utils.shortestAngle(relativeFacing, target);
			float step = OMNI_TURN_RATE * amount;
			// Snapping when the gap is within one step prevents overshoot. For example, 180 * 0.1
			// = 18 degrees of step against a 10-degree gap snaps to the target.
			if (Math.abs(diff) <= step) {
				relativeFacing = target;
			} else {
				relativeFacing += Math.signum(diff) * step;
			}
		}
		hitGlow = Math.max(0, hitGlow - amount);
	}

	/** The shield's centre in the world. */
	public Vector2f getLocation() {
		Vector2f loc = Utils.rotate(center, ship.getFacing());
		return Vector2f.add(loc, ship.getLocation(), loc);
	}

	public float getFacing() {
		return ship.getFacing() + relativeFacing;
	}

	/**
	 * Whether the point lies within the raised part of the shield, by its direction from the
	 * shield's centre.
	 */
	public boolean isWithinArc(Vector2f point) {
		// A folded shield blocks nothing.
		if (activeArc <= 0) return false;
		float angle = Utils.getAngle(getLocation(), point);
		// With facing 0 and 120 degrees unfolded, points up to 60 degrees to either side count.
		return Utils.getAngleDiff(getFacing(), angle) <= activeArc / 2f;
	}

	/** A hit on the shield: lights it; the flux is charged by the ship with the damage. */
	public void shieldHit(Vector2f point, float damage, boolean dps, float amount) {
		// Only the glow timer is reset; the arguments are not used here.
		hitGlow = HIT_GLOW_TIME;
	}

	/** Turns an omni shield toward this angle while it is up. */
	public void forceFacing(float angle) {
		aimAngle = angle;
	}

	public void toggleOn() {
		// NONE and PHASE shields never rise, and neither does any shield while the ship is
		// overloaded or venting.
		if (type == ShieldType.NONE || type == ShieldType.PHASE) return;
		if (ship.getFluxTracker().isOverloadedOrVenting()) return;
		on = true;
	}

	public void toggleOff() {
		on = false;
	}

	/** A GL pass: the shield's arc filled with the inner colour, edged with the ring colour. */
	public void render(float alphaMult) {
		if (activeArc <= 0) return;
		Vector2f loc = getLocation();
		float start = getFacing() - activeArc / 2f;
		// One segment per 5 degrees, with at least 4: a 120-degree arc gets 24.
		int segments = Math.max(4, (int) (activeArc / 5f));
		// The multiplier runs from 2 just after a hit down to 1.
		float glow = 1f + hitGlow / HIT_GLOW_TIME;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		// The centre vertex is dim at 0.2 of alphaMult. The rim vertices get the inner colour's
		// alpha times the glow, capped at 255, so the fill brightens toward the edge.
		color(innerColor, alphaMult * 0.2f);
		GL11.glVertex2f(loc.x, loc.y);
		GL11.glColor4ub((byte) innerColor.getRed(), (byte) innerColor.getGreen(), (byte) innerColor.getBlue(), (byte) Math.min(255f, innerColor.getAlpha() * Math.min(1f, alphaMult) * glow));
		for (int i = 0; i <= segments; i++) {
			Vector2f p = Utils.getUnitVector(start + activeArc * i / segments);
			GL11.glVertex2f(loc.x + p.x * radius, loc.y + p.y * radius);
		}
		GL11.glEnd();
		// The ring retraces the rim points as a line in the ring colour.
		GL11.glBegin(GL11.GL_LINE_STRIP);
		color(ringColor, alphaMult);
		for (int i = 0; i <= segments; i++) {
			Vector2f p = Utils.getUnitVector(start + activeArc * i / segments);
			GL11.glVertex2f(loc.x + p.x * radius, loc.y + p.y * radius);
		}
		GL11.glEnd();
		// Normal blending is restored for the draws that follow.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	private static void color(Color c, float alphaMult) {
		// alphaMult is capped at 1 so the byte alpha stays at most the colour's own.
		GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) (c.getAlpha() * Math.min(1f, alphaMult)));
	}

	public void setInnerColor(Color innerColor) {
		this.innerColor = innerColor;
	}

	public void setRingColor(Color ringColor) {
		this.ringColor = ringColor;
	}

	/** The shield's centre relative to the ship's, in the ship's frame (+x forward). */
	public void setCenter(float x, float y) {
		center.set(x, y);
	}

	public boolean isOn() {
		return on;
	}

	public boolean isOff() {
		return !on;
	}

	public boolean isToggle() {
		return true;
	}

	public boolean isOmni() {
		return type == ShieldType.OMNI;
	}

	public boolean isFront() {
		return type == ShieldType.FRONT;
	}

	public ShieldType getType() {
		return type;
	}

	public float getArc() {
		return arc;
	}

	/** 0 folded, 1 fully unfolded. */
	public float getUnfoldFraction() {
		// A zero arc would make the division fail, so it reports 0.
		if (arc <= 0) return 0;
		return activeArc / arc;
	}

	/** Seconds the shield takes to unfold fully. */
	public float getUnfoldTime() {
		// A 120-degree arc takes 120 / 360 * 1 = 0.333 seconds.
		return arc / 360f * UNFOLD_TIME_FOR_FULL_CIRCLE;
	}

	public float getRadius() {
		return radius;
	}

	public float getUpkeep() {
		return upkeep;
	}

	public float getFluxPerPointOfDamage() {
		return fluxPerDamage;
	}
}
