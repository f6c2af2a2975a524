/*
 * Whether a fleet member is a single ship or a wing of fighters.
 */
package com.fs.starfarer.api.fleet;

public enum FleetMemberType {
	SHIP, FIGHTER_WING
}
