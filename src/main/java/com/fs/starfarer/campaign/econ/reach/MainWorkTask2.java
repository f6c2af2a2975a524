/*
 * Recomputes a set of markets in three phases, one unit of work per doNextBatch call, so a caller
 * can spread the work over several frames. The first call only builds the list of economic
 * commodities, sorted by economy tier. Each following call reapplies conditions and industries on
 * one market, until every market is done. After that, each call handles one commodity: it sets
 * that commodity's stockpiles, demand, greed and price thresholds on every market, then notifies
 * the sector economy's update listeners. isDone turns true only once the last commodity has been
 * processed.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.PriceCalculator;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.starfarer.campaign.ui.marketinfo.cdd.CommodityFlow;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class MainWorkTask2 extends MultiFrameTask implements DoNotObfuscate {
	
	private ReachEconomy economy;
	private List<MarketAPI> markets = null;
	private List<String> commodities;
	/**
	 * Position in commodities of the next commodity to process; isDone compares it with the list
	 * size.
	 */
	private int index = 0;
	/**
	 * False until the first doNextBatch call has built the commodity list; that call does no other
	 * work.
	 */
	private boolean started = false;
	/**
	 * Next market to reapply; every market is reapplied before any commodity is processed.
	 */
	private int marketIndex = 0;
	
	private MainWorkTask.EconWorkParams params;
	
	public MainWorkTask2(List<MarketAPI> markets, ReachEconomy economy, MainWorkTask.EconWorkParams params) {
		this.economy = economy;
		this.params = params;
		// Copies the list, so markets added to or removed from the caller's list later do not
		// change which markets this task walks.
		this.markets = new ArrayList<MarketAPI>(markets);
	}
	
	/**
	 * Skips specs tagged "nonecon", so those commodities never get stockpiles or prices here.
	 */
	public void initCommodityList() {
		commodities = new ArrayList<String>();
		for (CommoditySpecAPI spec : Global.getSettings().getAllCommoditySpecs()) {
			if (spec.hasTag("nonecon")) continue;
			commodities.add(spec.getId());
		}
		
		Profiler.begin("Sorting commodities");
		Comparator<String> comp = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				CommoditySpec spec1 = SpecStore.getSpec(CommoditySpec.class, o1);
				CommoditySpec spec2 = SpecStore.getSpec(CommoditySpec.class, o2);
				return (int) Math.signum(spec1.getEconomyTier() - spec2.getEconomyTier());
			}
		};
		// Collections.sort is stable, so commodities with equal economy tier keep the order the
		// settings returned them in, and lower tiers are processed first.
		Collections.sort(commodities, comp);
		Profiler.end();
	}
	
	@Override
	public void doNextBatch() {
		// While commodities is still null isDone returns false, so this branch always runs before
		// anything else.
		if (!started) {
			initCommodityList();
			
			index = 0;
			started = true;
			return;
		}
		
		if (isDone()) return;
		
		// Returning after one market keeps each batch to one market's worth of work.
		if (marketIndex < markets.size()) {
			Profiler.begin("Reapplying conditions and industries");
			MarketAPI market = markets.get(marketIndex);
			market.reapplyConditions();
			market.reapplyIndustries();
			marketIndex++;
			Profiler.end();
			return;
		}
		
		// Reached only once marketIndex has passed every market; isDone has already ensured index
		// is in range.
		String commodityId = commodities.get(index);
		CommoditySpec commoditySpec = SpecStore.getSpec(CommoditySpec.class, commodityId);
		
		index++;
		
		LinkedHashSet<String> groups = new LinkedHashSet<String>();
		for (MarketAPI market : markets) {
			String group = market.getEconGroup();
			if (group != null) groups.add(group);
		}

		Profiler.begin("Computing commodity data");
		
		CommodityMarketData main = new CommodityMarketData(commodityId, null);
		for (String group : groups) {
			CommodityMarketData data = new CommodityMarketData(commodityId, group);
		}
		Profiler.end();

		Profiler.begin("Updating stockpiles and prices");
		for (MarketAPI baseMarket : markets) {
			// Each market in the list must be a Market, or this cast throws ClassCastException.
			Market market = (Market) baseMarket;
			
			updateStockpileAndPrice(market, commoditySpec);
		}
		Profiler.end();
		
		List<EconomyAPI.EconomyUpdateListener> listeners = Global.getSector().getEconomy().getUpdateListeners();
		// Loops over a copy so removing an expired listener inside the loop does not disturb the
		// iteration.
		for (EconomyAPI.EconomyUpdateListener listener : new ArrayList<EconomyAPI.EconomyUpdateListener>(listeners)) {
			if (listener.isEconomyListenerExpired()) {
				Global.getSector().getEconomy().removeUpdateListener(listener);
			} else {
				listener.commodityUpdated(commodityId);
			}
		}
		
	}
	
	
	public static void updateStockpileAndPrice(Market market, CommoditySpec commoditySpec) {
		updateStockpileAndPriceV2(market, commoditySpec);
		return;
	}
	
	/**
	 * Works in four passes over the market's commodities in the spec's demand class: demand and
	 * greed for the first primary commodity, greed for the others, stockpile for primary
	 * commodities, then price thresholds for all of them.
	 */
	public static void updateStockpileAndPriceV2(Market market, CommoditySpec commoditySpec) {
		float extra = 0f;
		float stockpileDays = 2f;
		
		// The seed depends only on market, commodity and month, so every run in the same month
		// yields the same ±5% randomization for that pair; the sum wraps in int arithmetic.
		Random r = new Random(market.getId().hashCode() + commoditySpec.getId().hashCode() + Global.getSector().getClock().getMonth() * 170000);
				
		List<CommodityOnMarket> commodities = market.getCommoditiesWithClass(commoditySpec.getDemandClass());
		
		float stockpileSize = 0f;
		
		float reachSpillover = Economy.ECONOMY_GREED_FRACTION;
		
		boolean defaultDemand = false;
		
		String demandModId = "core";
		
		// Only the first primary commodity is used, because of the break below; if there is none,
		// stockpileSize stays 0 and defaultDemand stays false for the later passes.
		for (CommodityOnMarket com : commodities) {
			if (!com.getCommodity().isPrimary()) continue;
			
			CommodityFlow flow = new CommodityFlow(com);
			
			// Demand is local consumption (supply minus what leaves as export or transit excess)
			// or max demand, whichever is larger, never below 1; for example supply 5, export
			// excess 2, transit excess 1, max demand 1 gives 2.
			float demand = flow.supply - flow.exportExcess - flow.transitExcess;
			demand = Math.max(demand, com.getMaxDemand());
			demand += extra;
			if (demand < 1f) demand = 1f;
			
			// True when the commodity neither is demanded nor supplied here, which switches on the
			// no-demand price multiplier for the player.
			defaultDemand = com.getMaxDemand() <= 0 && com.getMaxSupply() <= 0;
			stockpileSize = getStockpileQuantity(com, demand) * stockpileDays;
			
			// randomize +/- 5%
			stockpileSize *= 0.95f + r.nextFloat() * 0.1f;
			
			if (defaultDemand) {
				com.getPlayerPriceMod().modifyMult(demandModId, Economy.ECONOMY_NO_DEMAND_PRICE_MULT);
			} else {
				com.getPlayerPriceMod().unmodifyMult(demandModId);
			}
			
			// Splits the randomized stockpile between demand and greed; with a spillover fraction
			// of 0.25 and a stockpile of 100, demand gets 75 and greed 25.
			com.getDemand().getDemand().modifyFlat(demandModId, stockpileSize * (1f - reachSpillover));
			
			com.getGreed().modifyFlat(demandModId, stockpileSize * reachSpillover);
			break;
		}
		
		// Non-primary commodities take the primary's defaultDemand and greed share instead of
		// computing their own.
		for (CommodityOnMarket com : commodities) {
			if (com.getCommodity().isPrimary()) continue;
			
			if (defaultDemand) {
				com.getPlayerPriceMod().modifyMult(demandModId, Economy.ECONOMY_NO_DEMAND_PRICE_MULT);
			} else {
				com.getPlayerPriceMod().unmodifyMult(demandModId);
			}
			
			com.getGreed().modifyFlat(demandModId, stockpileSize * reachSpillover);
		}
		
		for (CommodityOnMarket com : commodities) {
		
			if (!com.getCommodity().isPrimary()) continue;
			CommodityFlow flow = new CommodityFlow(com);
			
			float exportDeficit = flow.shortfall;
			float exportExcess = flow.exportExcess + flow.transitExcess;
			
			exportDeficit *= 1f;
			exportExcess *= 1f;
			
			float availableForExport = Math.min(com.getAvailable(), com.getMaxSupply());
			int min = 0;
			if (defaultDemand) {
				min = 1;
			}
			// With defaultDemand the demand passed is at least 1, so getStockpileQuantity does not
			// return 0 when nothing is available.
			float stockpile = getStockpileQuantity(com, com.getAvailable() + min) * stockpileDays;
			
			float maxPercentToExport = 0.5f;
			float toKeepPer100Available = availableForExport * 0.025f;
			float keptPer100Capacity = 0.5f;
			float extraMaxPerC100For0Exporting = 3f;
			
			// Extra stock kept falls as the global export maximum rises, with a floor of 3;
			// maxExport 5 gives a per-unit factor of 1 and a cap of 10, so 4 available adds 4 econ
			// units to the stockpile.
			float maxExport = Math.max(extraMaxPerC100For0Exporting, com.getCommodityMarketData().getMaxExportGlobal());
			float extraKeptPer100Capacity = keptPer100Capacity * 10f / maxExport;
			
			float maxToKeep = extraKeptPer100Capacity * 10f;
			float extraPart = availableForExport * extraKeptPer100Capacity;
			if (extraPart > maxToKeep) extraPart = maxToKeep;
			
			stockpile += com.getCommodity().getEconUnit() * extraPart;
			
			// Randomize size by +/-5%
			stockpile *= 0.95f + r.nextFloat() * 0.1f;
			
			com.setStockpile(stockpile);
		}
		
		// read the final stockpile
		for (CommodityOnMarket com : commodities) {
			// Runs after every stockpile is set, so the flow and stockpile read below reflect this
			// call's values.
			com.updateCalc();
			
			CommodityFlow flow = new CommodityFlow(com);
			
			PriceCalculator demandPrice = com.getDemandPrice();
			PriceCalculator supplyPrice = com.getSupplyPrice();
			
			float exportDeficit = flow.shortfall;
			float exportExcess = flow.exportExcess + flow.transitExcess - flow.shortfall;
			
			float stockpile = com.getStockpile();
			float unit = com.getCommodity().getEconUnit();
			
			
			float incr = Economy.DEFICIT_PRICE_INCR_PER_UNIT;
			float decr = Economy.EXCESS_PRICE_DECR_PER_UNIT;
			float maxMult = Economy.DEFICIT_PRICE_MULT_MAX;
			float minMult = Economy.EXCESS_PRICE_MULT_MIN;

			
			// A shortfall raises prices once stock exceeds stockpile plus shortfall units; with a
			// per-unit increase of 0.1, a shortfall of 3 gives 1.3, capped at the maximum
			// multiplier.
			if (exportDeficit > 0) {
				float thresh = stockpile + exportDeficit * unit;
				float mult = 1f + exportDeficit * incr;
				if (mult > maxMult) mult = maxMult;
				
				demandPrice.setHighPriceThreshold(thresh);
				demandPrice.setHighPriceMult(mult);
				
				supplyPrice.setHighPriceThreshold(thresh);
				supplyPrice.setHighPriceMult(mult);
			} else {
				// Without a shortfall both calculators get threshold -1 and multiplier 1.
				demandPrice.setHighPriceThreshold(-1f);
				demandPrice.setHighPriceMult(1f);
				
				supplyPrice.setHighPriceThreshold(-1f);
				supplyPrice.setHighPriceMult(1f);
			}
			
			// Excess here is export plus transit excess net of shortfall; the threshold is clamped
			// at 0 and the multiplier floored at the minimum.
			if (exportExcess > 0) {
				float thresh = stockpile - exportExcess * unit;
				if (thresh < 0) thresh = 0;
				
				float mult = 1f - exportExcess * decr;
				if (mult < minMult) mult = minMult;
				
				
				demandPrice.setLowPriceThreshold(thresh);
				demandPrice.setLowPriceMult(mult);
				
				supplyPrice.setLowPriceThreshold(thresh);
				supplyPrice.setLowPriceMult(mult);
			} else {
				demandPrice.setLowPriceThreshold(-1f);
				demandPrice.setLowPriceMult(1f);
				
				supplyPrice.setLowPriceThreshold(-1f);
				supplyPrice.setLowPriceMult(1f);
			}
		}
		
	}
	
	public static float getStockpileQuantity(CommodityOnMarketAPI com, float demandPerDay) {
		// Zero or negative demand always yields an empty stockpile rather than calling
		// getSizeMult.
		if (demandPerDay <= 0f) return 0f;
		float size = BaseIndustry.getSizeMult(demandPerDay);
		return size * com.getCommodity().getEconUnit();
	}
	
	
	
	@Override
	public boolean isDone() {
		// Stays false before initialization, even though index starts at 0.
		if (commodities != null && index >= commodities.size()) return true;
		return false;
	}

	@Override
	public String getLoggingIdentifier() {
		return "MainWorkTask";
	}
	
}
