/*
 * Picks a uniform random point inside the map bounds once, at construction. Steering and
 * completion, which is being within the ship's radius of the point, come from MoveToManeuver.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies to a random point of the map.
 */
public class ExploreManeuver extends MoveToManeuver {

	public ExploreManeuver(Ship ship, FlockingAI flockingAI, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		BattleMap map = CombatEngine.getInstance().getCombatMap();
		destination = new Vector2f(map.getMinX() + (float) Math.random() * map.getWidth(),
				map.getMinY() + (float) Math.random() * map.getHeight());
	}
}
