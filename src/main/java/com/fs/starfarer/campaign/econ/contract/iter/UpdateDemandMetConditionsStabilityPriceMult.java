/*
 * Scores each market's stability by how well its "supplies" demand is covered by what is
 * available, one market per batch. Each run replaces a single named flat modifier.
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
 * Sets each market's stability by how much of its supply demand is met: from -1 (none met) to +1 (all
 * met), one market per batch.
 */
public class UpdateDemandMetConditionsStabilityPriceMult extends MultiFrameTask implements DoNotObfuscate {

	public static final String MOD_ID = "demand_met";
	/**
	 * Stability swing between demand fully unmet and fully met.
	 */
	public static final float MAX_EFFECT = 2f;
	private List<MarketAPI> markets;
	private int index = 0;

	public UpdateDemandMetConditionsStabilityPriceMult(ContractEconomy contractEconomy) {
		markets = new ArrayList<MarketAPI>(contractEconomy.getEconomy().getMarkets());
	}

	public void doNextBatch() {
		if (isDone()) return;
		Market market = (Market) markets.get(index++);
		// Integer sums: demands of 4 and 6 with 2 and 6 available give 8 met out of 10.
		int demand = 0, met = 0;
		for (CommodityOnMarket com : market.getCommoditiesWithClass("supplies")) {
			demand += com.getMaxDemand();
			// Availability above demand counts only up to the demand, so a surplus in one
			// commodity does not cover a gap in another.
			met += Math.min(com.getMaxDemand(), com.getAvailable());
		}
		// A market with no demand counts as fully met and gets +1.
		float fraction = demand <= 0 ? 1f : met / (float) demand;
		// A fraction of 0.8 gives (0.8 - 0.5) × 2 = +0.6, and half met gives 0. Reusing MOD_ID
		// replaces the last value instead of adding to it.
		market.getStability().modifyFlat(MOD_ID, (fraction - 0.5f) * MAX_EFFECT);
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "UpdateDemandMetConditionsStabilityPriceMult";
	}
}
