/*
 * A mission with an id, an advance step and a cleanup hook.
 */
package com.fs.starfarer.api.campaign;

public interface CampaignMissionPlugin {
	String getId();
	void advance(float amount);
	/**
	 * Called once the mission has left the board, when the remover asks for it.
	 */
	void cleanup();
}
