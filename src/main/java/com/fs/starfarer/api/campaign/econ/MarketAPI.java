/*
 * One market and its place in the campaign: identity and size, faction and admin, the entities
 * tied to it, its conditions, industries and commodities, and a construction queue. Conditions and
 * industries are each reapplied through their own call, prices are refreshed through updatePrices,
 * and advance takes elapsed time.
 */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public interface MarketAPI {
	String getId();
	String getName();
	int getSize();
	String getEconGroup();
	/**
	 * The market's own location, separate from its primary entity's getLocation.
	 */
	Vector2f getLocation();
	PersonAPI getAdmin();
	FactionAPI getFaction();
	/**
	 * True for a market that only holds a planet's conditions and trades nothing.
	 */
	boolean isPlanetConditionMarketOnly();
	SectorEntityToken getPrimaryEntity();
	void setPrimaryEntity(SectorEntityToken entity);
	List<PersonAPI> getPeopleCopy();
	/**
	 * Adds a condition by spec id and returns the token naming this instance of it.
	 */
	String addCondition(String conditionId);
	/**
	 * The live list; adding to it connects an entity to this market.
	 */
	List<SectorEntityToken> getConnectedEntities();
	LocationAPI getContainingLocation();
	List<CommodityOnMarketAPI> getAllCommodities();
	List<MarketConditionAPI> getConditions();
	List<Industry> getIndustries();
	/**
	 * Returns an Industry for the given id.
	 */
	Industry instantiateIndustry(String id);
	void reapplyConditions();
	void reapplyIndustries();
	void updatePrices();
	void setIncoming(Object incoming);
	void advance(float amount);
	ConstructionQueue getConstructionQueue();
}
