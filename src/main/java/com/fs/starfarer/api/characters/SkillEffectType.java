/*
 * Four constants naming the kinds of skill effect, HULLMOD_UNLOCK among them.
 */
package com.fs.starfarer.api.characters;

/** What a skill effect changes: a ship's stats, the person's own stats, or a governed market. */
public enum SkillEffectType {
	HULLMOD_UNLOCK, SHIP, CHARACTER_STATS, MARKET
}
