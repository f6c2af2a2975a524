/*
 * Names the two sides of a mission battle.
 */
package com.fs.starfarer.api.mission;

public enum FleetSide {
	PLAYER, ENEMY
}
