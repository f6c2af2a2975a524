/*
 * apply and unapply share an id, so one effect can be put on and taken off again; only apply gets
 * the level.
 */
package com.fs.starfarer.api.characters;

/** A skill's effect on its owner's own stats; the effect's script names the class. */
public interface CharacterStatsSkillEffect {
	void apply(MutableCharacterStatsAPI stats, String id, float level);
	void unapply(MutableCharacterStatsAPI stats, String id);
}
