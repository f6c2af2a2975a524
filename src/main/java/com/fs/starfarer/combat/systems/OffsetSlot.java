/*
 * Turns a fixed angle on a LocationOffset's circle into a world position, using the offset's
 * position, facing and radius on a ship.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * A place on a LocationOffset's circle: at an angle from the offset's facing, its radius away.
 */
public class OffsetSlot {
	private float angle;

	public OffsetSlot(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	/** In the world, for the offset on the ship. */
	public Vector2f computePosition(LocationOffset offset, Ship ship) {
		Vector2f loc = offset.getPosition(ship);
		// The slot's angle is added to the offset's absolute facing, and the point lies one radius
		// out along that direction.
		Vector2f dir = Utils.getUnitVector(offset.getAbsoluteFacing(ship) + angle);
		return new Vector2f(loc.x + dir.x * offset.getRadius(), loc.y + dir.y * offset.getRadius());
	}
}
