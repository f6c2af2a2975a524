/*
 * Keeps the active campaign event plugins and advances each one per frame.
 */
package com.fs.starfarer.campaign.events;

import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * The campaign events under way. Each advances every frame and is dropped once done.
 */
public class CampaignEventManager implements DoNotObfuscate {

	private List<CampaignEventPlugin> events = new ArrayList<CampaignEventPlugin>();

	public void advance(float amount) {
		// Iterates over a copy so that removing a finished event inside the loop does not break
		// iteration of the live list.
		for (CampaignEventPlugin event : new ArrayList<CampaignEventPlugin>(events)) {
			event.advance(amount);
			if (event.isDone()) events.remove(event);
		}
	}
}
