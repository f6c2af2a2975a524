/*
 * Declares one callback that starts an encounter involving the player fleet.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.campaign.fleet.CampaignFleet;

public interface PlayerEncounterStarter {

	public void startEncounterInvolvingPlayerFleet(CampaignFleet fleet, BaseCampaignEntity entity);
}
