/*
 * Lifecycle of a condition's code: init binds the market and the condition, apply and unapply add
 * and remove effects under an id, and advance takes elapsed time.
 */
package com.fs.starfarer.api.campaign.econ;

/**
 * What a market condition does; the condition's spec names the class.
 */
public interface MarketConditionPlugin {
	void init(MarketAPI market, MarketConditionAPI condition);
	/**
	 * Puts the condition's effects on the market under the given modifier id; unapply removes them.
	 */
	void apply(String id);
	void unapply(String id);
	void advance(float amount);
	/**
	 * True when advance is also to be called while the campaign is paused.
	 */
	boolean runWhilePaused();
}
