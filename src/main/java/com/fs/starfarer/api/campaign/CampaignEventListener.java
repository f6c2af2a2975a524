/*
 * Callbacks for campaign happenings. These cover market visits and trades, battles and
 * engagements, fleets spawning, despawning, arriving and jumping, dialogs, reputation changes,
 * abilities, dropped cargo and economy ticks. An implementer must supply every method, even the
 * ones it ignores.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

public interface CampaignEventListener {

	public static enum FleetDespawnReason {
	}

	void reportPlayerOpenedMarket(MarketAPI market);
	void reportPlayerClosedMarket(MarketAPI market);
	void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market);
	void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot);
	void reportPlayerMarketTransaction(PlayerMarketTransaction transaction);
	void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle);
	void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle);
	void reportPlayerEngagement(EngagementResultAPI result);
	void reportFleetDespawned(CampaignFleetAPI fleet, FleetDespawnReason reason, Object param);
	void reportFleetSpawned(CampaignFleetAPI fleet);
	void reportFleetReachedEntity(CampaignFleetAPI fleet, SectorEntityToken entity);
	/**
	 * The to argument is a JumpDestination, which carries the target token and the exit distance
	 * range around it.
	 */
	void reportFleetJumped(CampaignFleetAPI fleet, SectorEntityToken from, JumpPointAPI.JumpDestination to);
	void reportShownInteractionDialog(InteractionDialogAPI dialog);
	/**
	 * Overloaded by who changed: this one takes a faction id and the next takes a person, each
	 * with a float delta.
	 */
	void reportPlayerReputationChange(String faction, float delta);
	void reportPlayerReputationChange(PersonAPI person, float delta);
	/**
	 * Activation and deactivation come as a pair, each with the ability plugin and an optional
	 * parameter.
	 */
	void reportPlayerActivatedAbility(AbilityPlugin ability, Object param);
	void reportPlayerDeactivatedAbility(AbilityPlugin ability, Object param);
	void reportPlayerDumpedCargo(CargoAPI cargo);
	void reportPlayerDidNotTakeCargo(CargoAPI cargo);
	void reportEconomyTick(int iterIndex);
	void reportEconomyMonthEnd();
}
