/*
 * A person with a faction, a MutableCharacterStatsAPI and a memory.
 */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface PersonAPI {

	void setFaction(String factionId);

	MutableCharacterStatsAPI getStats();
	MemoryAPI getMemoryWithoutUpdate();
}
