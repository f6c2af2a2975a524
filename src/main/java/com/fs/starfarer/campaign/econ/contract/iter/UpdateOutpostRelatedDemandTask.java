/*
 * Sums the units one demand class's commodities need on each market and writes the total into that
 * market's demand for the class as a named flat modifier, one market per batch.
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
 * Puts what the market's industries use of one demand class into its demand, in units, one market per
 * batch.
 */
public class UpdateOutpostRelatedDemandTask extends MultiFrameTask implements DoNotObfuscate {

	public static final String MOD_ID = "outposts";
	private String demandClass;
	private List<MarketAPI> markets;
	private int index = 0;

	public UpdateOutpostRelatedDemandTask(ContractEconomy contractEconomy, String demandClass) {
		markets = new ArrayList<MarketAPI>(contractEconomy.getEconomy().getMarkets());
		this.demandClass = demandClass;
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		float units = 0f;
		for (CommodityOnMarket com : market.getCommoditiesWithClass(demandClass)) {
			// Commodities with max demands of 2 and 3, at 10 units each, add up to 50.
			units += com.getMaxDemand() * com.getCommodity().getEconUnit();
		}
		// getDemand creates the class's record if it is missing. The fixed MOD_ID makes each run
		// replace its own contribution while other modifiers on the stat stay.
		market.getDemandData().getDemand(demandClass).getDemand().modifyFlat(MOD_ID, units);
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "UpdateOutpostRelatedDemandTask";
	}
}
