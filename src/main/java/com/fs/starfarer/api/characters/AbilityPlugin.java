/*
 * An ability's code, told here when its fleet opens a market.
 */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface AbilityPlugin {

	void fleetOpenedMarket(MarketAPI market);
}
