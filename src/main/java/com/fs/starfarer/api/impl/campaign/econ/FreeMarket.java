/*
 * Counts the days the condition has been active through advance. On apply it zeroes the tariff and
 * lowers stability by the penalty as it stands at that moment; unapply lifts both under the same
 * id. init must run first, and the market must be a Market for the casts.
 */
package com.fs.starfarer.api.impl.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.campaign.econ.Market;

/**
 * A free port: no tariff, and stability falls the longer it has been open, by one point per
 * DAYS_PER_POINT days up to MAX_PENALTY.
 */
public class FreeMarket implements MarketConditionPlugin {

	public static final float DAYS_PER_POINT = 30f;
	public static final float MAX_PENALTY = 3f;

	private MarketAPI market;
	private float daysActive = 0f;

	public void init(MarketAPI market, MarketConditionAPI condition) {
		this.market = market;
	}

	public void setDaysActive(float daysActive) {
		this.daysActive = daysActive;
	}

	public float getStabilityPenalty() {
		// Example: 75 days give floor(2.5) = 2; 120 days give 4, which is capped at 3.
		return Math.min(MAX_PENALTY, (float) Math.floor(daysActive / DAYS_PER_POINT));
	}

	public void apply(String id) {
		Market m = (Market) market;
		// A multiplier of 0 drives the tariff to 0 whatever its other modifiers.
		m.getTariff().modifyMult(id, 0f);
		m.getStability().modifyFlat(id, -getStabilityPenalty());
	}

	public void unapply(String id) {
		Market m = (Market) market;
		m.getTariff().unmodifyMult(id);
		m.getStability().unmodifyFlat(id);
	}

	public void advance(float amount) {
		daysActive += com.fs.starfarer.api.Global.getSector().getClock().convertToDays(amount);
	}

	public boolean runWhilePaused() {
		return false;
	}
}
