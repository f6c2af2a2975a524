/*
 * Tracks a ship's shield as an arc width, a facing and an on/off flag, and tests points against
 * that arc. It also draws the arc as a translucent fan, taking its centre and radius from the ship
 * on every call.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.starfarer.prototype.Utils;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship's shield: an arc of the shield circle centred on its facing. While up it costs energy
 * each second and stops beams that reach it inside the arc.
 */
public class ShipShield {

	private static final float UPKEEP_PER_SECOND = 50f;

	private Ship ship;
	/**
	 * Width in degrees, centred on facing. A new shield has a 90 degree arc, faces 0 and is
	 * inactive.
	 */
	private float arc = 90f;
	private float facing;
	private boolean active = false;

	public ShipShield(Ship ship) {
		this.ship = ship;
	}

	public void setArc(float arc) {
		this.arc = arc;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isOn() {
		return isActive();
	}

	public float getUpkeep() {
		return UPKEEP_PER_SECOND;
	}

	/**
	 * Whether the point lies in the shield's arc, seen from the ship.
	 */
	public boolean isWithinArc(Vector2f point) {
		// Checks direction only: neither the point's distance from the ship nor whether the shield
		// is active is considered.
		return Utils.isWithinArc(facing, arc, ship.getLocation(), point);
	}

	public void render() {
		Vector2f center = ship.getLocation();
		float radius = ship.getShieldRadius();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		// Faint at the centre and stronger at the rim, with normal alpha blending.
		GL11.glColor4f(0.3f, 0.6f, 1f, 0.1f);
		GL11.glVertex2f(center.x, center.y);
		GL11.glColor4f(0.3f, 0.6f, 1f, 0.7f);
		// 17 edge points make 16 slices from facing - arc/2 to facing + arc/2; a 90 degree arc
		// gives slices of 5.625 degrees.
		for (int i = 0; i <= 16; i++) {
			Vector2f edge = Utils.angleToVector(facing - arc / 2f + arc * i / 16f);
			GL11.glVertex2f(center.x + edge.x * radius, center.y + edge.y * radius);
		}
		GL11.glEnd();
	}
}
