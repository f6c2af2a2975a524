/*
 * Pairs apply and unapply by id, like the other skill effects, but on a market; only apply gets
 * the level.
 */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** A skill's effect on the market its owner governs; the effect's script names the class. */
public interface MarketSkillEffect {
	void apply(MarketAPI market, String id, float level);
	void unapply(MarketAPI market, String id);
}
