/*
 * Checks the economy on the shipped sector: markets loaded onto their entities and factions,
 * prices falling with stock and recovering after an economy step, and industries stocking their
 * markets. It also checks the arithmetic of PriceCalculator and of CommodityOnMarket levels. The
 * sector is built before EconomyLoader.loadEconomy is called.
 */
package com.fs.starfarer.campaign.econ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;

import org.junit.Test;

public class EconomyTest {

	@Test
	public void loadsMarketsAndAStepResetsPricesAfterTrade() throws Exception {
		CampaignTestData.newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);

		Market tessera = (Market) engine.getEconomy().getMarket("tessera");
		// The market loaded for tessera is the one that the corvus_station entity carries.
		assertSame(tessera, engine.getEntityById("corvus_station").getMarket());
		assertEquals("hegemony", engine.getEntityById("tessera").getFaction().getId());
		Market mirrin = (Market) engine.getEconomy().getMarket("mirrin");
		assertEquals(0f, mirrin.getTariff().getModifiedValue(), 0f);
		assertEquals(2, mirrin.getSubmarkets().size());

		// The price for 10 supplies drops once the stockpile gains 10000, and after one step it is
		// back within 10% of the earlier price.
		float before = tessera.getSupplyPrice("supplies", 10, false);
		tessera.getCommodityData("supplies").addToStockpile(10000f);
		float glut = tessera.getSupplyPrice("supplies", 10, false);
		assertTrue(glut < before);
		engine.getEconomy().nextStep();
		assertEquals(before, tessera.getSupplyPrice("supplies", 10, false), before * 0.1f);
		// For a single unit, the supply price is above the demand price.
		assertTrue(tessera.getSupplyPrice("supplies", 1, true) > tessera.getDemandPrice("supplies", 1, true));
	}

	@Test
	public void marketsHoldStockOfWhatTheirIndustriesSupplyAfterAnEconomyStep() throws Exception {
		CampaignTestData.newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		engine.getEconomy().nextStep();

		CommodityOnMarket crew = ((Market) engine.getEconomy().getMarket("tessera")).getCommodityData("crew");
		// After one step, crew at tessera has a max supply of 3, all of it available, and some
		// stock.
		assertEquals(3, crew.getMaxSupply());
		assertEquals(3, crew.getAvailable());
		assertTrue(crew.getStockpile() > 0);
	}

	@Test
	public void priceThresholdsMultiplyTheUnitPrice() {
		// With base 100, variability 0.5 and demand 100, the expected prices are 150 with no
		// stock, 149.5 for the next unit, 125 at 49.99 and 50 at both 200 and 500. That is 0.5
		// less per unit of stock, down to a floor of 50.
		PriceCalculator calc = new PriceCalculator();
		calc.setBasePrice(100f);
		calc.setVariability(0.5f);
		calc.setDemand(100f);
		assertEquals(150f, calc.getUnitPrice(0f), 1e-3f);
		assertEquals(50f, calc.getUnitPrice(500f), 1e-3f);
		assertEquals(150f + 149.5f, calc.getPrice(0f, 2, false), 1e-3f);
		calc.setHighPriceThreshold(50f);
		calc.setHighPriceMult(2f);
		// Below the high threshold of 50, the unit price is doubled: 2 × 125 = 250.
		assertEquals(2f * 125f, calc.getUnitPrice(49.99f), 0.1f);
		calc.setLowPriceThreshold(150f);
		calc.setLowPriceMult(0.5f);
		// Above the low threshold of 150, the unit price is halved: 0.5 × 50 = 25.
		assertEquals(0.5f * 50f, calc.getUnitPrice(200f), 1e-3f);
	}

	@Test
	public void eachLevelOfACommodityIsWorthTwiceTheOneBelow() {
		// three levels from nothing are 125 + 250 + 500 units at 500 a unit, and buy them back
		assertEquals(875f, CommodityOnMarket.getTestQuantity(0f, 500f, 3), 0f);
		assertEquals(3f, CommodityOnMarket.getTestModValue(0f, 500f, 875f), 0f);
		// losses are priced from the current level down and stop at level 0
		assertEquals(-375f, CommodityOnMarket.getTestQuantity(2f, 500f, -3), 0f);
	}
}
