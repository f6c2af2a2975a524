/*
 * Sets a flat greed modifier on each commodity of one demand class, in proportion to its
 * stockpile, one market per batch.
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
 * Sets the traders' greed, the gap between buying and selling prices, to the greed fraction of each
 * stockpile of one demand class, one market per batch.
 */
public class UpdateGreedTask extends MultiFrameTask implements DoNotObfuscate {

	/**
	 * The same id is used on every run, so each run replaces the previous value.
	 */
	public static final String MOD_ID = "contract";
	private String demandClass;
	private List<MarketAPI> markets;
	private int index = 0;

	public UpdateGreedTask(ContractEconomy contractEconomy, String demandClass) {
		markets = new ArrayList<MarketAPI>(contractEconomy.getEconomy().getMarkets());
		this.demandClass = demandClass;
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		for (CommodityOnMarket com : market.getCommoditiesWithClass(demandClass)) {
			// Uses the stockpile as it stands when the batch runs, so the result depends on which
			// stockpile changes ran before this task.
			com.getGreed().modifyFlat(MOD_ID, com.getStockpile() * Economy.ECONOMY_GREED_FRACTION);
		}
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "UpdateGreedTask";
	}
}
