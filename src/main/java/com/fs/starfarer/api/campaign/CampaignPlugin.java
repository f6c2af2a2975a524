/*
 * Hooks a plugin into campaign decisions. It may offer a handler for an entity interaction or a
 * reputation action, and it keeps the sector and player memory facts current. The update methods
 * run on every memory read, so their cost adds up.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface CampaignPlugin {
	/**
	 * The id the plugin is registered and unregistered under.
	 */
	String getId();
	/**
	 * The dialog plugin this campaign plugin offers for the entity, or null to leave it to others.
	 */
	InteractionDialogPlugin pickInteractionDialogPlugin(Object param, SectorEntityToken entity);
	/**
	 * The plugin that answers the player's reputation action, or null to leave it to others.
	 */
	ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, String factionId);
	/**
	 * Same as the faction overload, but for an action aimed at one person.
	 */
	ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, PersonAPI person);
	/**
	 * Refreshes the facts in the sector's memory; called each time that memory is read.
	 */
	void updateGlobalFacts(MemoryAPI memory);
	/**
	 * Refreshes the facts in the player's memory; called each time that memory is read.
	 */
	void updatePlayerFacts(MemoryAPI memory);
}
