/*
 * Splits one commodity's quantities on a market into integer buckets, all computed once in the
 * constructor. It uses available, max supply, max demand, and normal and transit shipping
 * capacity. The public fields are never recomputed.
 */
package com.fs.starfarer.campaign.ui.marketinfo.cdd;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.campaign.econ.reach.CommodityMarketData;

public class CommodityFlow {
	
	protected CommodityOnMarketAPI commodity;
	
	public int available;
	public int supply;
	public int demand;
	public int overflowDemand;
	public int shortfall;
	public int unsupplied;
	public int localTrade;
	public int matched;
	public int exportable;
	public int exportExcess;
	public int transitExcess;
	public int reserve;
	
	
	public CommodityFlow(CommodityOnMarketAPI commodity) {
		this.commodity = commodity;
		
		int shipping = CommodityMarketData.getShippingCapacity(commodity.getMarket(), false);
		int transitShipping = CommodityMarketData.getShippingCapacity(commodity.getMarket(), true);
		
		available = commodity.getAvailable();
		supply = commodity.getMaxSupply();
		// Supply is capped at available, so unsupplied below can never be negative.
		supply = Math.min(supply, available);
		demand = commodity.getMaxDemand();
		
		int inCircularFlow = Math.min(supply, shipping);
		// Running example: with available 10, supply 8, shipping 5 and demand 3, inCircularFlow is
		// 5 and reserve is 10 - 5 = 5.
		reserve = available - Math.max(inCircularFlow, demand);
		if (reserve < 0) reserve = 0;
		
		shortfall = demand - available;
		
		
		matched = Math.min(available, demand);
		
		// Because supply is at most available, this equals supply - reserve: 8 - 5 = 3 in the
		// example, and 2 is unsupplied.
		localTrade = Math.min(available, supply) - reserve;
		
		unsupplied = available - supply;
		
		overflowDemand = 0;
		// A demand of 0 never produces overflow; in the example, localTrade 3 equals demand 3, so
		// there is none.
		if (localTrade > demand && demand > 0) {
			overflowDemand = localTrade - demand;
			localTrade = demand;
		}
		
		
		exportable = supply;
		exportExcess = 0;
		transitExcess = 0;
		
		
		// Example: exportable 8 is over shipping 5, so exportable becomes 5 and exportExcess
		// becomes 3.
		if (exportable > shipping) {
			exportExcess = exportable - shipping;
			exportable = shipping;
		}
		// With transitShipping 6 in the example, 5 + 3 exceeds 6 by 2, so transitExcess is 2 and
		// exportExcess drops to 1.
		if (exportable + exportExcess > transitShipping) {
			transitExcess = exportable + exportExcess - transitShipping;
			exportExcess -= transitExcess;
		}
		
		// trim the excess amounts so the totals do not exceed what is actually on hand
		int sum = Math.max(localTrade, exportable) + transitExcess + exportExcess;
		// This equals supply, because unsupplied is available - supply. In the example, sum =
		// max(3, 5) + 2 + 1 = 8, so diff is 0 and nothing is trimmed.
		int prevSum = available - unsupplied;
		int diff = sum - prevSum;
		if (diff > 0) {
			exportExcess -= diff;
			if (exportExcess < 0) {
				// When the cut drives exportExcess negative, the remaining amount comes out of
				// transitExcess.
				transitExcess += exportExcess;
			}
		}
		if (exportExcess < 0) exportExcess = 0;
		if (transitExcess < 0) transitExcess = 0;
		
		if (overflowDemand < 0) overflowDemand = 0;
		if (unsupplied < 0) unsupplied = 0;
		// Shortfall is negative whenever available exceeds demand; it is clamped to 0 here.
		if (shortfall < 0) shortfall = 0;
		if (localTrade < 0) localTrade = 0;
	}

}
