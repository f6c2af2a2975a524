/*
 * Moves stock of one demand class between markets, one buying market per batch. The buyer takes
 * from every other market, in list order, until its shortfall is covered.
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
 * Contracts for one demand class: each market short of what its industries use buys from markets with
 * goods to spare (beyond their own use), up to a day's worth of the spare per step day, one buying
 * market per batch.
 */
public class ContractsAndBidsTask extends MultiFrameTask implements DoNotObfuscate {

	private String demandClass;
	private float days;
	private List<MarketAPI> markets;
	private int index = 0;

	public ContractsAndBidsTask(ContractEconomy contractEconomy, String demandClass, float days) {
		// A snapshot: markets added or removed during the run are not seen, and the index walks
		// this copy.
		markets = new ArrayList<MarketAPI>(contractEconomy.getEconomy().getMarkets());
		this.demandClass = demandClass;
		this.days = days;
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		for (CommodityOnMarket com : market.getCommoditiesWithClass(demandClass)) {
			// The shortfall is in units: a max demand of 3 at 10 units each, against a stockpile
			// of 12, wants 18.
			float wanted = com.getMaxDemand() * com.getCommodity().getEconUnit() - com.getStockpile();
			if (wanted <= 0) continue;
			for (MarketAPI other : markets) {
				// Earlier markets in the list are drawn on first; once nothing is wanted, the loop
				// keeps going but skips every market.
				if (other == market || wanted <= 0) continue;
				CommodityOnMarket from = ((Market) other).getCommodityData(com.getId());
				// A seller keeps enough for its own max demand and offers only the rest;
				// getCommodityData creates the seller's record if it is missing.
				float spare = from.getStockpile() - from.getMaxDemand() * from.getCommodity().getEconUnit();
				if (spare <= 0) continue;
				// With spare 20, wanted 18 and days 0.5 the cap is 10, which leaves 8 wanted. At 1
				// day or more the day cap never binds, and at 0 days nothing moves.
				float moved = Math.min(Math.min(spare, wanted), spare * days);
				from.removeFromStockpile(moved);
				com.addToStockpile(moved);
				wanted -= moved;
			}
		}
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "ContractsAndBidsTask";
	}
}
