/*
 * Recomputes the price data of one demand class's commodities, one market at a time, spreading the
 * work over frames.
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
 * Recomputes the prices of one demand class's commodities, one market per batch.
 */
public class UpdatePricesTask extends MultiFrameTask implements DoNotObfuscate {

	private String demandClass;
	private List<MarketAPI> markets;
	private int index = 0;

	public UpdatePricesTask(Economy economy, String demandClass) {
		markets = new ArrayList<MarketAPI>(economy.getMarkets());
		this.demandClass = demandClass;
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		// This lookup creates any missing record, and a new record already gets one updateCalc
		// when it is created, then another here.
		for (CommodityOnMarket com : market.getCommoditiesWithClass(demandClass)) {
			com.updateCalc();
		}
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "UpdatePricesTask";
	}
}
