/*
 * One call refreshes the effects on the person's own stats, the other those on a given market.
 */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** A person's skills and the effects they give. */
public interface MutableCharacterStatsAPI {

	void refreshCharacterStatsEffects();

	/** Re-applies the effects this person's skills give to the colony they govern. */
	void refreshGovernedOutpostEffects(MarketAPI market);
}
