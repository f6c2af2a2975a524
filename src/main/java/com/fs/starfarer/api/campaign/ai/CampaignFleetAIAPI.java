/*
 * The decisions a fleet's AI exposes: hostility to another fleet, a notice after an interaction,
 * and whether to join a battle.
 */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

public interface CampaignFleetAIAPI {
	boolean isHostileTo(CampaignFleetAPI other);
	void notifyInteractedWith(CampaignFleetAPI otherFleet);
	boolean wantsToJoin(BattleAPI battle, boolean playerInvolved);
}
