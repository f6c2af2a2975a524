/*
 * Values one commodity's trade across the markets of a trade group. It works from each market's
 * available, supply and demand figures and the commodity's econ unit and base price.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.util.DoNotObfuscate;

/**
 * One commodity across the markets of one trade group (all markets when the group is null):
 * what each market can export and what its demand is worth. A market ships as many units as its
 * size, and twice that through transit.
 */
public class CommodityMarketData implements DoNotObfuscate {

	private String commodityId;
	private String group;

	public CommodityMarketData(String commodityId, String group) {
		this.commodityId = commodityId;
		this.group = group;
	}

	public static int getShippingCapacity(MarketAPI market, boolean transit) {
		// A size-5 market ships 5, or 10 through transit.
		return transit ? market.getSize() * 2 : market.getSize();
	}

	private static int getExportable(CommodityOnMarketAPI com) {
		// Floored at 0: available 5, max supply 4 and max demand 1 export 3, and demand above
		// output gives 0.
		return Math.max(0, Math.min(com.getAvailable(), com.getMaxSupply()) - com.getMaxDemand());
	}

	/**
	 * The largest export of this commodity by any market of the group.
	 */
	public float getMaxExportGlobal() {
		float max = 0f;
		for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
			// A null group accepts every market; otherwise a market with a different or null group
			// is skipped.
			if (group != null && !group.equals(market.getEconGroup())) continue;
			// getAllCommodities creates any missing records on each market scanned.
			for (CommodityOnMarketAPI com : market.getAllCommodities()) {
				if (com.getId().equals(commodityId)) max = Math.max(max, getExportable(com));
			}
		}
		return max;
	}

	/**
	 * The market's exports, capped by its shipping, at the base price per econ unit.
	 */
	public int getExportIncome(CommodityOnMarket com) {
		// Always uses the non-transit capacity, so an exportable 3 on a size-2 market ships 2.
		int exported = Math.min(getExportable(com), getShippingCapacity(com.getMarket(), false));
		// 2 shipped × econ unit 10 × base price 20 gives 400.
		return Math.round(exported * com.getCommodity().getEconUnit() * com.getCommodity().getBasePrice());
	}

	public int getDemandValue(CommodityOnMarket com) {
		// Rounded to a whole number: a max demand of 3 × 10 × 20 gives 600.
		return Math.round(com.getMaxDemand() * com.getCommodity().getEconUnit() * com.getCommodity().getBasePrice());
	}
}
