/*
 * Filled once by the constructor and read through four getters; with no setters, a context built
 * for one battle keeps its fleets and goals.
 */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetGoal;

/** The two fleets of a battle about to start, and what each of them wants. */
public class BattleCreationContext {

	private CampaignFleetAPI playerFleet;
	private FleetGoal playerGoal;
	private CampaignFleetAPI otherFleet;
	private FleetGoal otherGoal;

	/**
	 * Each fleet is followed by its own goal: player fleet, player goal, other fleet, other goal.
	 */
	public BattleCreationContext(CampaignFleetAPI playerFleet, FleetGoal playerGoal, CampaignFleetAPI otherFleet, FleetGoal otherGoal) {
		this.playerFleet = playerFleet;
		this.playerGoal = playerGoal;
		this.otherFleet = otherFleet;
		this.otherGoal = otherGoal;
	}

	public CampaignFleetAPI getPlayerFleet() {
		return playerFleet;
	}

	public FleetGoal getPlayerGoal() {
		return playerGoal;
	}

	public CampaignFleetAPI getOtherFleet() {
		return otherFleet;
	}

	public FleetGoal getOtherGoal() {
		return otherGoal;
	}
}
