/*
 * One industry on a market: init binds its id and market, apply and unapply put its effects on and
 * off, and supply and demand per commodity are read as MutableCommodityQuantity, with a legality
 * check for each commodity on the market.
 */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.loading.IndustrySpecAPI;

public interface Industry {
	void init(String id, MarketAPI market);
	String getId();
	/**
	 * Puts the industry's supply and demand on its market; unapply takes them off again.
	 */
	void apply();
	void unapply();
	String getCurrentName();
	IndustrySpecAPI getSpec();
	boolean isHidden();
	boolean isIndustry();
	boolean isDisrupted();
	boolean isUpgrading();
	MutableCommodityQuantity getSupply(String commodityId);
	MutableCommodityQuantity getDemand(String commodityId);
	boolean isSupplyLegal(CommodityOnMarketAPI com);
	boolean isDemandLegal(CommodityOnMarketAPI com);
}
