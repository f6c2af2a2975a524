/*
 * A fight between campaign fleets; FactoryAPI.createBattle makes one from two fleets, and others
 * are checked with canJoin before join.
 */
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface BattleAPI {
	/**
	 * The fleet on either side that is nearest to the given one, or null when there is none.
	 */
	CampaignFleetAPI getClosestInvolvedFleetTo(CampaignFleetAPI fleet);
	boolean canJoin(CampaignFleetAPI fleet);
	void join(CampaignFleetAPI fleet);
	/**
	 * Every fleet that took part, on both sides.
	 */
	List<CampaignFleetAPI> getSnapshotBothSides();
}
