/*
 * What a fleet seeks in battle: to attack or to escape.
 */
package com.fs.starfarer.api.fleet;

public enum FleetGoal {
	ATTACK, ESCAPE
}
