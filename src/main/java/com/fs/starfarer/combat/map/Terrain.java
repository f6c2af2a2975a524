/*
 * init hands an implementation its BattleMap before advance is called with each frame's seconds.
 */
package com.fs.starfarer.combat.map;

/**
 * Terrain on a battle map: set up when the map is flushed, advanced every frame.
 */
public interface Terrain {
	void init(BattleMap map);

	void advance(float amount);
}
