/*
 * Keeps an angle, radius and focus; each advance turns the angle by the elapsed campaign days and
 * then writes the computed point into the entity's location. The setters return this, so period
 * and angle can be chained after construction. computeCurrentLocation reads the focus location
 * every time, so the orbit follows a focus that moves.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

/**
 * Places its entity on a circle around the focus. The angle falls by 360 / period degrees per
 * campaign day (clockwise), as rings and fleet orbits turn; a period of 0 stands still.
 */
public class CircularOrbit implements OrbitAPI, DoNotObfuscate {

	protected SectorEntityToken entity;
	protected SectorEntityToken focus;
	protected float radius;
	/**
	 * 0 means no turning; advance skips the angle step in that case, so it never divides by zero.
	 */
	protected float orbitalPeriod = 0f;
	protected float currAngle;

	public CircularOrbit(SectorEntityToken entity, SectorEntityToken focus, float radius) {
		this(entity, focus, radius, 0f);
	}

	public CircularOrbit(SectorEntityToken entity, SectorEntityToken focus, float radius, float angle) {
		this.entity = entity;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = angle;
	}

	public CircularOrbit setPeriod(float days) {
		this.orbitalPeriod = days;
		return this;
	}

	public CircularOrbit setCurrAngle(float angle) {
		this.currAngle = angle;
		return this;
	}

	public float getCurrAngle() {
		return currAngle;
	}

	public float getRadius() {
		return radius;
	}

	public float getOrbitalPeriod() {
		return orbitalPeriod;
	}

	public void setEntity(SectorEntityToken entity) {
		this.entity = entity;
	}

	public SectorEntityToken getFocus() {
		return focus;
	}

	public void advance(float amount) {
		if (orbitalPeriod != 0f && amount != 0f) {
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			// Example: a 30-day period with 0.5 days elapsed subtracts 6 degrees; normalizeAngle
			// then wraps the result back into its standard range.
			currAngle = Utils.normalizeAngle(currAngle - 360f / orbitalPeriod * days);
		}
		// The position is written even when paused (amount 0), so a changed angle or a moved focus
		// shows at once.
		if (entity != null && focus != null) {
			entity.getLocation().set(computeCurrentLocation());
		}
	}

	public Vector2f computeCurrentLocation() {
		Vector2f loc = Utils.getUnitVector(currAngle);
		loc.scale(radius);
		// Adds the focus location into loc itself, reusing that vector as the result.
		return Vector2f.add(loc, focus.getLocation(), loc);
	}
}
