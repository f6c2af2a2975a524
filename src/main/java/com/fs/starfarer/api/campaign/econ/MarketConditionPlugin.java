package com.fs.starfarer.api.campaign.econ;

/**
 * What a market condition does; the condition's spec names the class.
 */
public interface MarketConditionPlugin {
	void advance(float amount);
	/**
	 * True when advance is also to be called while the campaign is paused.
	 */
	boolean runWhilePaused();
}
