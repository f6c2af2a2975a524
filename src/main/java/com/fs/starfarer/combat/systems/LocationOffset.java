/*
 * Places a point relative to a ship: getPosition rotates the stored offset by the ship's facing,
 * in degrees, and adds the ship's location. getAbsoluteFacing adds facingOffset to that facing.
 * Offset, radius and slots are plain state that callers set.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

/**
 * An offset originating from the location of the ship and rotated with the ship's
 * facing. "Forward" points in +x.
 */
public class LocationOffset {
	private Vector2f offset = new Vector2f();
	private float facingOffset = 0f;
	private float radius = 0f;
	
	private List<OffsetSlot> slots = new ArrayList<OffsetSlot>();
	
	public List<OffsetSlot> getSlots() {
		return slots;
	}
	
	/**
	 * Hands out the live vector as read-only; setOffset changes it in place, so holders see later
	 * updates.
	 */
	public ReadableVector2f getOffset() {
		return offset;
	}
	public void setOffset(float x, float y) {
		offset.set(x, y);
	}
	public float getFacingOffset() {
		return facingOffset;
	}
	public void setFacingOffset(float facingOffset) {
		this.facingOffset = facingOffset;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	public Vector2f getPosition(Ship ship) {
		float facing = ship.getFacing();
		Vector2f loc = new Vector2f(ship.getLocation());
		float cos = (float) Math.cos(Math.toRadians(facing));
		float sin = (float) Math.sin(Math.toRadians(facing));
		// Standard 2D rotation: at facing 90, offset (10, 0) gives cos 0 and sin 1, so the point
		// lands 10 units along +y from the ship.
		loc.x += offset.x * cos - offset.y * sin;
		loc.y += offset.x * sin + offset.y * cos;
		return loc;
	}
	
	public float getAbsoluteFacing(Ship ship) {
		return ship.getFacing() + facingOffset;
	}
	
}
