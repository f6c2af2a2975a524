/*
 * EnumSet iterates in declaration order, so a plugin's set of active layers comes back in drawing
 * order.
 */
package com.fs.starfarer.api.combat;

/** The layers of the battle, drawn in this order. */
public enum CombatEngineLayers {
	BELOW_SHIPS_LAYER, ASTEROIDS_LAYER, SHIPS_LAYER, STATION_WEAPONS_LAYER, ABOVE_SHIPS_LAYER, ABOVE_SHIPS_AND_MISSILES_LAYER, JUST_BELOW_WIDGETS
}
