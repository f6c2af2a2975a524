/*
 * Walks a snapshot of the economy's markets and has each one unapply and reapply its condition
 * plugins, so condition effects are rebuilt over several frames.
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
 * Reapplies each market's conditions, one market per batch.
 */
public class ReapplyConditionsTask extends MultiFrameTask implements DoNotObfuscate {


	private List<MarketAPI> markets;
	private int index = 0;

	public ReapplyConditionsTask(Economy economy) {
		// Copied at construction, so the batch index stays valid even if the economy's list
		// changes during the run.
		markets = new ArrayList<MarketAPI>(economy.getMarkets());
	}

	public void doNextBatch() {
		if (isDone()) return;
		// The cast assumes every market in the economy is a Market.
		Market market = (Market) markets.get(index++);
		market.reapplyConditions();
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "ReapplyConditionsTask";
	}
}
