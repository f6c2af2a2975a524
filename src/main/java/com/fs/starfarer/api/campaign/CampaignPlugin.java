package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface CampaignPlugin {
	/**
	 * Refreshes the facts in the sector's memory; called each time that memory is read.
	 */
	void updateGlobalFacts(MemoryAPI memory);
	/**
	 * Refreshes the facts in the player's memory; called each time that memory is read.
	 */
	void updatePlayerFacts(MemoryAPI memory);
}
