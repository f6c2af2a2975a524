/*
 * Checks how CommodityFlow splits a commodity's supply and demand into named amounts. commodity
 * builds proxy market and commodity objects that answer only the size, available, maximum supply
 * and maximum demand. Each test builds a flow from them and reads its public fields.
 */
package com.fs.starfarer.campaign.ui.marketinfo.cdd;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class CommodityFlowTest {

	/** A commodity on a market of the given size (shipping = size, transit = twice that). */
	private static CommodityOnMarketAPI commodity(final int available, final int supply, final int demand, final int size) {
		final MarketAPI market = (MarketAPI) Proxy.newProxyInstance(MarketAPI.class.getClassLoader(), new Class<?>[] {MarketAPI.class},
				(p, m, a) -> m.getName().equals("getSize") ? size : null);
		return (CommodityOnMarketAPI) Proxy.newProxyInstance(CommodityOnMarketAPI.class.getClassLoader(), new Class<?>[] {CommodityOnMarketAPI.class},
				(p, m, a) -> {
					switch (m.getName()) {
					case "getMarket": return market;
					case "getAvailable": return available;
					case "getMaxSupply": return supply;
					case "getMaxDemand": return demand;
					default: return null;
					}
				});
	}

	@Test
	public void supplyIsSplitIntoLocalTradeExportsAndExcess() {
		CommodityFlow flow = new CommodityFlow(commodity(10, 8, 6, 5));
		assertEquals(8, flow.supply);
		assertEquals(4, flow.reserve);
		assertEquals(4, flow.localTrade);
		// With supply 8 and demand 6, matched is the smaller value, 6, and unsupplied is the 2
		// units of supply left over.
		assertEquals(6, flow.matched);
		assertEquals(2, flow.unsupplied);
		assertEquals(5, flow.exportable);
		// Shipping is the size, 5. The exportable amount is 5, and the 3 units above it are export
		// excess. Transit is 10, which supply 8 does not exceed, so there is no transit excess.
		assertEquals(3, flow.exportExcess);
		assertEquals(0, flow.transitExcess);
		assertEquals(0, flow.shortfall);
	}

	@Test
	public void supplyBeyondTransitCapacityIsTransitExcessAndShortfallIsUnmetDemand() {
		CommodityFlow flow = new CommodityFlow(commodity(12, 12, 0, 2));
		assertEquals(2, flow.exportable);
		assertEquals(2, flow.exportExcess);
		// With size 2, transit is 4. Supply 12 exceeds it by 8, which is the transit excess, and 2
		// of the 4 transit units are above the exportable 2.
		assertEquals(8, flow.transitExcess);
		CommodityFlow short_ = new CommodityFlow(commodity(4, 4, 9, 5));
		assertEquals(5, short_.shortfall);
		// Demand 9 against supply 4 matches 4 and leaves a shortfall of 5.
		assertEquals(4, short_.matched);
	}
}
