/*
 * Walks a copied market list one entry per doNextBatch call, skipping entries that are not Market
 * instances and condition-only markets, and adds a stability-based growth to each market's stored
 * population growth. The running total lives on the market between steps, is clamped to -1..1, and
 * resets to zero when a size change is taken. isDone turns true once the index passes the end of
 * the list.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * Population moves, one market per batch. A stable market (stability above STABLE) draws
 * settlers, an unstable one (below UNSTABLE) loses them; each step moves GROWTH_PER_STEP of a size
 * level, and a market grows or shrinks by one size (within 1..MAX_SIZE) when that reaches a whole
 * level. With notify on, the player hears of size changes.
 */
public class ImmigrationTask extends MultiFrameTask implements DoNotObfuscate {

	public static final float STABLE = 6f;
	public static final float UNSTABLE = 3f;
	public static final float GROWTH_PER_STEP = 0.05f;
	public static final int MAX_SIZE = 10;

	private List<MarketAPI> markets;
	private boolean notify;
	private int index = 0;

	public ImmigrationTask(List<MarketAPI> markets, ReachEconomy economy, boolean notify) {
		// A copy of the caller's list, so later changes to that list do not shift the index during
		// the multi-frame run.
		this.markets = new ArrayList<MarketAPI>(markets);
		this.notify = notify;
	}

	public void doNextBatch() {
		if (isDone()) return;
		MarketAPI m = markets.get(index++);
		// The index has already advanced, so a skipped entry still uses up this batch.
		if (!(m instanceof Market) || m.isPlanetConditionMarketOnly()) return;
		Market market = (Market) m;
		float stability = market.getStabilityValue();
		float growth = 0f;
		if (stability > STABLE) growth = GROWTH_PER_STEP;
		// Stability from 3 to 6 inclusive gives zero growth, so the stored total is only
		// re-clamped.
		if (stability < UNSTABLE) growth = -GROWTH_PER_STEP;
		float total = market.getPopulationGrowth() + growth;
		int size = market.getSize();
		// Example: a stored 0.96 plus 0.05 gives 1.01, so a size-5 market becomes 6 and the total
		// restarts at 0; at size 10 the step is refused and the total is held at 1 by the clamp
		// below. Shrinking mirrors this and stops at size 1.
		if (total >= 1f && size < MAX_SIZE) {
			market.setSize(size + 1);
			total = 0f;
		} else if (total <= -1f && size > 1) {
			market.setSize(size - 1);
			total = 0f;
		}
		market.setPopulationGrowth(Math.max(-1f, Math.min(1f, total)));
		// Compares against the size read before the change, so only an actual step up or down is
		// announced.
		if (notify && market.getSize() != size) {
			CampaignEngine.getInstance().addMessage(market.getName() + " is now size " + market.getSize() + ".");
		}
	}

	public boolean isDone() {
		return index >= markets.size();
	}

	public String getLoggingIdentifier() {
		return "ImmigrationTask";
	}
}
