/*
 * Terrain hook: init with the battle map, then advance with time and input events.
 */
package com.fs.starfarer.combat.map;

import com.fs.starfarer.util.input.EventList;

public interface TerrainPlugin {
	void init(BattleMap map);
	void advance(float delta, EventList events);
}
