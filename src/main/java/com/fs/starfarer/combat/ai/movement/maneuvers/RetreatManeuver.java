/*
 * Drives the ship straight off the map along its own x toward a point 2000 units past its side's
 * edge. The point is recomputed each frame, so sideways drift never bends the course, and the
 * maneuver never reports completion.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies at full speed off its own side's edge of the map: the bottom for side 0, the top for the
 * others.
 */
public class RetreatManeuver extends MoveToManeuver {

	public RetreatManeuver(Ship ship, FlockingAI flockingAI, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		stopAtDestination = false;
	}

	@Override
	protected Vector2f getDestination() {
		BattleMap map = CombatEngine.getInstance().getCombatMap();
		// The side comes from getOriginalOwner, so a ship whose owner changed still leaves by its
		// starting edge. Example: side 0 with minY -8000 aims at y -10000.
		float y = ship.getOriginalOwner() == 0 ? map.getMinY() - 2000f : map.getMaxY() + 2000f;
		return new Vector2f(ship.getLocation().x, y);
	}

	@Override
	public boolean isComplete() {
		return false;
	}
}
