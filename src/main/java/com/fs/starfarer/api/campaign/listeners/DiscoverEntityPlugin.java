/*
 * A generic plugin whose discoverEntity is called with the entity being discovered.
 */
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.GenericPluginManagerAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface DiscoverEntityPlugin extends GenericPluginManagerAPI.GenericPlugin {
	void discoverEntity(SectorEntityToken entity);
}
