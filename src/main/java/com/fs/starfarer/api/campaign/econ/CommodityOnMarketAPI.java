/*
 * One commodity as held on one market: its spec, its market, and counts for available amount,
 * maximum supply and maximum demand.
 */
package com.fs.starfarer.api.campaign.econ;

public interface CommodityOnMarketAPI {
	String getId();
	CommoditySpecAPI getCommodity();
	boolean isNonEcon();
	MarketAPI getMarket();
	int getAvailable();
	int getMaxSupply();
	int getMaxDemand();
}
