/*
 * Reapplies conditions and industries on each market of the sector economy, one market per
 * doNextBatch call, working on a copy of the market list taken at construction. It is done once
 * every copied market has been reapplied, and done at once if the list was empty.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class UpdateMarketsAgainTask extends MultiFrameTask implements DoNotObfuscate {
	
	private List<MarketAPI> markets = null;
	private int marketIndex = 0;
	
	public UpdateMarketsAgainTask(Economy economy) {
		this.markets = new ArrayList<MarketAPI>(economy.getMarkets());
	}
	
	@Override
	public void doNextBatch() {		
		if (isDone()) return;
		
		if (marketIndex < markets.size()) {
			Profiler.begin("Reapplying conditions and industries");
			MarketAPI market = markets.get(marketIndex);
			market.reapplyConditions();
			market.reapplyIndustries();
			marketIndex++;
			Profiler.end();
			return;
		}		
	}
	
	@Override
	public boolean isDone() {
		if (marketIndex >= markets.size()) return true;
		return false;
	}

	@Override
	public String getLoggingIdentifier() {
		return "UpdateMarketsAgainTask";
	}
	
}
