/*
 * Each frame, the player fleet's containing location is checked, and its id is recorded the first
 * time it turns up, with one message added then. Whether that message names hyperspace or the
 * place depends on the location's kind.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.util.DoNotObfuscate;

import java.util.HashSet;
import java.util.Set;

/**
 * First-visit help: the first time the player's fleet arrives in a location, a message names the
 * place and how to leave it.
 */
public class CampaignHelpManager implements DoNotObfuscate {

	private Set<String> visited = new HashSet<String>();

	public void advance(float amount) {
		CampaignEngine engine = CampaignEngine.getInstance();
		// No work happens before a player fleet exists or while the engine's new-game advance flag
		// is set, so nothing is recorded during setup.
		if (engine.getPlayerFleet() == null || engine.isInNewGameAdvance()) return;
		LocationAPI loc = engine.getPlayerFleet().getContainingLocation();
		// Set.add returns false for an id already recorded, so each location's message is sent
		// only once per manager; a null location returns before anything is recorded.
		if (loc == null || !visited.add(loc.getId())) return;
		if (loc.isHyperspace()) {
			engine.addMessage("Entered hyperspace. Jump points lead into the star systems.");
		} else {
			engine.addMessage("Entered " + loc.getNameWithLowercaseType() + ". Its jump points lead out to hyperspace.");
		}
	}
}
