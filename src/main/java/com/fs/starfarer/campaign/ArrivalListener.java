/*
 * Reacts to exactly one campaign event. When a fleet finishes a jump, it attaches an ArrivalAI
 * script to that fleet, passing the fleet, the star system it came into and the destination
 * entity. Every other CampaignEventListener callback has an empty body, so this listener ignores
 * markets, battles, spawns, reputation, abilities, cargo and economy ticks.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.util.DoNotObfuscate;

/**
 * The sector's own listener: an AI fleet that finishes a jump into a star system gets an ArrivalAI,
 * which keeps it about the point it arrived at, with the arrival buff. It hears nothing else.
 */
public class ArrivalListener implements CampaignEventListener, DoNotObfuscate {

	/**
	 * The from token is not used; only the destination matters.
	 */
	public void reportFleetJumped(CampaignFleetAPI fleet, SectorEntityToken from, JumpPointAPI.JumpDestination to) {
		SectorEntityToken dest = to.getDestination();
		// Skips the player's fleet and any destination outside a star system. A destination with
		// no containing location also returns here, because instanceof is false for null.
		if (fleet.isPlayerFleet() || !(dest.getContainingLocation() instanceof StarSystemAPI)) return;
		// Each qualifying jump adds a fresh ArrivalAI; this class never removes one.
		fleet.addScript(new ArrivalAI(fleet, (StarSystemAPI) dest.getContainingLocation(), dest));
	}

	/**
	 * The empty bodies from here on exist only because the interface requires them.
	 */
	public void reportPlayerOpenedMarket(MarketAPI market) {
	}
	public void reportPlayerClosedMarket(MarketAPI market) {
	}
	public void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market) {
	}
	public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
	}
	public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
	}
	public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
	}
	public void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle) {
	}
	public void reportPlayerEngagement(EngagementResultAPI result) {
	}
	public void reportFleetDespawned(CampaignFleetAPI fleet, FleetDespawnReason reason, Object param) {
	}
	public void reportFleetSpawned(CampaignFleetAPI fleet) {
	}
	public void reportFleetReachedEntity(CampaignFleetAPI fleet, SectorEntityToken entity) {
	}
	public void reportShownInteractionDialog(InteractionDialogAPI dialog) {
	}
	public void reportPlayerReputationChange(String faction, float delta) {
	}
	public void reportPlayerReputationChange(PersonAPI person, float delta) {
	}
	public void reportPlayerActivatedAbility(AbilityPlugin ability, Object param) {
	}
	public void reportPlayerDeactivatedAbility(AbilityPlugin ability, Object param) {
	}
	public void reportPlayerDumpedCargo(CargoAPI cargo) {
	}
	public void reportPlayerDidNotTakeCargo(CargoAPI cargo) {
	}
	public void reportEconomyTick(int iterIndex) {
	}
	public void reportEconomyMonthEnd() {
	}
}
