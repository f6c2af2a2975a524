/*
 * The submarket as other code sees it: its market, names and icon, and a plugin whose legality and
 * tariff queries these methods match with the same signatures.
 */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;

public interface SubmarketAPI {
	MarketAPI getMarket();
	String getName();
	String getNameOneLine();
	String getIcon();
	SubmarketPlugin getPlugin();
	boolean isIllegalOnSubmarket(String commodityId, SubmarketPlugin.TransferAction action);
	boolean isIllegalOnSubmarket(CargoStackAPI stack, SubmarketPlugin.TransferAction action);
	float getTariff();
}
