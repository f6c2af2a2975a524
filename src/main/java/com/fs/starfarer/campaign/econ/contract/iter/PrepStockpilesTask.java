/*
 * Raises each market's stockpiles of one demand class to what the market produces, and records the
 * results in the contract economy's scratch map, one market per batch.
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
 * Fills each stockpile of one demand class up to what the market itself produces, and notes the
 * stockpiles before contracts move goods, one market per batch.
 */
public class PrepStockpilesTask extends MultiFrameTask implements DoNotObfuscate {

	private ContractEconomy contractEconomy;
	private String demandClass;
	private List<MarketAPI> markets;
	private int index = 0;

	public PrepStockpilesTask(ContractEconomy contractEconomy, String demandClass) {
		markets = new ArrayList<MarketAPI>(contractEconomy.getEconomy().getMarkets());
		this.contractEconomy = contractEconomy;
		this.demandClass = demandClass;
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		for (CommodityOnMarket com : market.getCommoditiesWithClass(demandClass)) {
			// Production is the smaller of available and max supply, in econ units: available 4,
			// max supply 3 and econ unit 10 give 30.
			float produced = Math.min(com.getAvailable(), com.getMaxSupply()) * com.getCommodity().getEconUnit();
			// Never lowers a stockpile: 12 becomes 30, while 45 stays 45.
			com.setStockpile(Math.max(com.getStockpile(), produced));
			// The key is the market id, an underscore and the commodity id. The value is the
			// stockpile after raising, and it overwrites any entry from an earlier run.
			contractEconomy.getTempData().put(market.getId() + "_" + com.getId(), com.getStockpile());
		}
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "PrepStockpilesTask";
	}
}
