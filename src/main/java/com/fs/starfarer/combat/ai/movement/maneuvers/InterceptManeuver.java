/*
 * Leads the target by the time the ship needs at top speed, where speed is at least 1. Example:
 * 1200 away at speed 300 gives a point 4 seconds ahead. With stopAtDestination false, the ship
 * flies through the point.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies at full speed to where the enemy will be when the ship gets there.
 */
public class InterceptManeuver extends NewManeuver {

	public InterceptManeuver(Ship ship, Ship target, Maneuver.ManeuverHost host) {
		super(ship, target, host);
		stopAtDestination = false;
	}

	@Override
	protected Vector2f getDestination() {
		float time = Utils.getDistance(ship.getLocation(), target.getLocation()) / Math.max(1f, ship.getMaxSpeed());
		return new Vector2f(target.getLocation().x + target.getVelocity().x * time,
				target.getLocation().y + target.getVelocity().y * time);
	}
}
