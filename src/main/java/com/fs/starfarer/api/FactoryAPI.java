/*
 * Creates campaign objects: jump points, markets, empty fleets and a battle between two fleets.
 * Global.setFactory installs the implementation and Global.getFactory hands it out.
 */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface FactoryAPI {

	JumpPointAPI createJumpPoint(String id, String name);

	MarketAPI createMarket(String id, String name, int size);

	MarketAPI convertToRegularMarket(MarketAPI market);

	MarketAPI createConditionMarket(String id, String name, int size);

	CampaignFleetAPI createEmptyFleet(String factionId, String name, boolean isPlayer);

	BattleAPI createBattle(CampaignFleetAPI one, CampaignFleetAPI two);
}
