/*
 * What an event is about: a sector entity and a location, each returned on its own.
 */
package com.fs.starfarer.api.campaign.events;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public interface CampaignEventTarget {
	SectorEntityToken getEntity();
	LocationAPI getLocation();
}
