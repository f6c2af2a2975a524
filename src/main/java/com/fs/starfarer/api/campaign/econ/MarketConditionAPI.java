/*
 * One condition on a market, giving access to its plugin and a surveyed flag.
 */
package com.fs.starfarer.api.campaign.econ;

public interface MarketConditionAPI {
	MarketConditionPlugin getPlugin();
	void setSurveyed(boolean surveyed);
}
