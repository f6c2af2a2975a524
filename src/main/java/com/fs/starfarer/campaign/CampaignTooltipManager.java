/*
 * Holds the entity under the mouse for a subclass to update, and hands it out as a fleet only when
 * it is one.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.util.DoNotObfuscate;

/**
 * Knows which entity the mouse is over on the campaign map, and so which fleet, if any, a
 * tooltip is about.
 */
public class CampaignTooltipManager implements DoNotObfuscate {

	protected CampaignEntity hovered;

	public CampaignFleet getFleet() {
		// Gives null both when nothing is hovered and when the hovered entity is not a fleet.
		return hovered instanceof CampaignFleet ? (CampaignFleet) hovered : null;
	}
}
