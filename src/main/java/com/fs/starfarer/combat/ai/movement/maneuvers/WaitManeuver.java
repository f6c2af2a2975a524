/*
 * Keeps the ship at a copy of where it stood when the maneuver was made, and never reports
 * completion.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * Holds the spot where the maneuver began.
 */
public class WaitManeuver extends MoveToManeuver {

	public WaitManeuver(Ship ship, Maneuver.ManeuverHost host) {
		super(ship, new Vector2f(ship.getLocation()), host);
	}

	@Override
	public boolean isComplete() {
		return false;
	}
}
