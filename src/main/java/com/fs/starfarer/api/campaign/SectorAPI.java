/*
 * Gives scripts one entry point to the running campaign: faction and entity lookups, id lists for
 * weapons, variants and wings, the player's fleet and faction, the clock and economy, and the
 * report methods other code calls to announce market trades, battle ends, fleet arrivals and
 * economy ticks. Entities are found either by id or by tag.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.awt.Color;
import java.util.List;

/**
 * The campaign as a whole: its clock, economy, factions, fleets and locations.
 */
public interface SectorAPI {
	long getPlayerBattleSeed();
	void setPlayerBattleSeed(long seed);
	boolean isIronMode();
	boolean isPaused();
	CampaignClockAPI getClock();
	EconomyAPI getEconomy();
	Object getFactionManager();
	FactionAPI getFaction(String factionId);
	FactionAPI getPlayerFaction();
	CampaignFleetAPI getPlayerFleet();
	void setCurrentLocation(LocationAPI location);
	GenericPluginManagerAPI getGenericPlugins();
	ListenerManagerAPI getListenerManager();
	SectorEntityToken getEntityById(String id);
	List<SectorEntityToken> getEntitiesWithTag(String tag);
	/**
	 * These three return raw Lists, so callers cast each element themselves.
	 */
	List getAllWeaponIds();
	List getAllEmptyVariantIds();
	List getAllFighterWingIds();
	/**
	 * Shows the named ping around the entity, in the given colour.
	 */
	EveryFrameScript addPing(SectorEntityToken entity, String pingType, Color color);

	void reportPlayerMarketTransaction(PlayerMarketTransaction transaction);
	void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle);
	void reportFleetReachedEntity(CampaignFleetAPI fleet, SectorEntityToken entity);
	/**
	 * iterIndex is the same kind of value that ListenerUtil.reportEconomyTick passes on unchanged
	 * to every CampaignEventListener.
	 */
	void reportEconomyTick(int iterIndex);
	void reportEconomyMonthEnd();
}
