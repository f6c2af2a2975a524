/*
 * Handles an entity's discovery: claims the core's general priority, marks the entity as no longer
 * discoverable and posts a message naming it.
 */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.listeners.DiscoverEntityPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.GenericPluginManager;

/**
 * The core's handling of a discoverable entity that the player's fleet sees in full: it is
 * discovered once, and the player is told.
 */
public class DiscoverEntityPluginImpl implements DiscoverEntityPlugin {

	public int getHandlingPriority(Object params) {
		return GenericPluginManager.CORE_GENERAL;
	}

	public void discoverEntity(SectorEntityToken entity) {
		// Cleared first so the same entity is not discovered again.
		entity.setDiscoverable(false);
		CampaignEngine.getInstance().addMessage("Discovered " + entity.getName() + ".");
	}
}
