/*
 * A fleet on the campaign map. It is a sector entity that adds an AI, a commander, a flagship,
 * member data through FleetDataAPI, and event listeners.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface CampaignFleetAPI extends SectorEntityToken {
	boolean isStationMode();
	/**
	 * Replaces the fleet's AI, which getAI then returns.
	 */
	void setAI(CampaignFleetAIAPI ai);
	FleetMemberAPI getFlagship();
	void setCommander(PersonAPI commander);
	CampaignFleetAIAPI getAI();
	FleetDataAPI getFleetData();
	/**
	 * Pushes changed member stats out to the fleet at once.
	 */
	void forceSync();
	List<FleetEventListener> getEventListeners();
}
