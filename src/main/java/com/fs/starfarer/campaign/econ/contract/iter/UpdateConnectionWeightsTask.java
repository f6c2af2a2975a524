/*
 * Flags the economy's location cache for rebuilding at construction, then fills in each market's
 * commodity records, one market per batch.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the economy's map of which markets share a location up to date, then makes sure each market
 * trades every commodity, one market per batch.
 */
public class UpdateConnectionWeightsTask extends MultiFrameTask implements DoNotObfuscate {


	private List<MarketAPI> markets;
	private int index = 0;

	public UpdateConnectionWeightsTask(Economy economy) {
		markets = new ArrayList<MarketAPI>(economy.getMarkets());
		// Only raises the flag, once, before any batch runs.
		economy.getEconomy().setLocationCacheNeedsUpdate(true);
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		// Creates a "supplies" record even if no commodity spec has that id, and places it ahead
		// of the other new records in the map's order.
		market.getCommodityData("supplies");
		// The returned list is discarded; the call is made for the records it creates.
		market.getAllCommodities();
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "UpdateConnectionWeightsTask";
	}
}
