/*
 * Holds the campaign economy: a ReachEconomy of markets, a ReachEconomyStepper that advances it
 * over game days, and tuning constants read from settings when the class loads. Each advance call
 * first rebuilds the economy's location map. It then runs the stepper when the economyEnabled
 * setting is on, and finally advances every market unless skipMarketAdvance is set. nextStep and
 * tripleStep drive the same ReachEconomy directly, with income, upkeep and stockpile updates
 * switched off. The stepper keeps its own ReachEconomy reference, so setEcon updates both
 * together.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.impl.campaign.CoreLifecyclePluginImpl;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.reach.MainWorkTask;
import com.fs.starfarer.campaign.econ.reach.MainWorkTask2;
import com.fs.starfarer.campaign.econ.reach.ReachEconomy;
import com.fs.starfarer.campaign.econ.reach.ReachEconomyStepper;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class Economy implements DoNotObfuscate, EconomyAPI {
	/**
	 * Each static tuning value is read from settings once, at class initialization; only
	 * NUM_ITER_PER_MONTH is final.
	 */
	public static float ECONOMY_INTERVAL_IN_GAME_DAYS = StarfarerSettings.getFloat("economyIntervalnGameDays");
	public static final int NUM_ITER_PER_MONTH = (int) StarfarerSettings.getFloat("economyIterPerMonth");
	
	public static int MIN_DEMAND_FOR_PRICING = (int) StarfarerSettings.getFloat("economyMinDemandForPricing");
	public static int MIN_STOCKPILE_FOR_PRICING = (int) StarfarerSettings.getFloat("economyMinStockpileForPricing");
	public static float ECONOMY_GREED_FRACTION = StarfarerSettings.getFloat("economyGreedFraction");
	public static float ECONOMY_NO_DEMAND_PRICE_MULT = StarfarerSettings.getFloat("economyNoDemandPriceMult");
	public static float UNITS_PER_LY = StarfarerSettings.getFloat("unitsPerLightYear");

	public static float ACCESS_BASE = StarfarerSettings.getFloat("accessibilityBaseValue");
	public static float ACCESS_NO_SPACEPORT = StarfarerSettings.getFloat("accessibilityNoSpaceport");
	
	public static float RANGE_FOR_MAX_EXOTIC_DEMAND = StarfarerSettings.getFloat("rangeForMaxExoticDemand");
	public static float EXOTIC_UTILITY_MULT = StarfarerSettings.getFloat("exoticUtilityMultAtMaxRange");

	public static float DEFICIT_PRICE_INCR_PER_UNIT = StarfarerSettings.getFloat("economyDeficitPriceIncrPerUnit");
	public static float DEFICIT_PRICE_MULT_MAX = StarfarerSettings.getFloat("economyDeficitPriceMultMax");
	public static float EXCESS_PRICE_DECR_PER_UNIT = StarfarerSettings.getFloat("economyExcessPriceDecrPerUnit");
	public static float EXCESS_PRICE_MULT_MIN = StarfarerSettings.getFloat("economyExcessPriceMultMin");

	/**
	 * Starts true and is set to false by every advance call.
	 */
	public static boolean DEBUG = true;
	
	private float maxExoticDemandAtRange = 1;
	
	private ReachEconomyStepper stepper;
	
	private ReachEconomy econ = new ReachEconomy();
	
	private boolean simMode;
	/**
	 * When true, advance and advanceMarketConditionsWhenPaused skip all per-market work.
	 */
	private boolean skipMarketAdvance = false;
	
	/**
	 * Created on first use by getUpdateListeners, so the field itself can be null after
	 * construction or loading.
	 */
	private List<EconomyUpdateListener> listeners;
	
	
	Object readResolve() {
		return this;
	}
	Object writeReplace() {
		return this;
	}
	
	
	/**
	 * The stepper is bound to the econ created at field initialization, so any later replacement
	 * has to go through setEcon.
	 */
	public Economy(boolean simMode) {
		this.simMode = simMode;
		stepper = new ReachEconomyStepper(econ);
	}

	public boolean isSimMode() {
		return simMode;
	}

	public void setSimMode(boolean simMode) {
		this.simMode = simMode;
	}

	public List<MarketAPI> getMarkets(LocationAPI loc) {
		return econ.getMarkets(loc);
	}
	public List<LocationAPI> getLocationsWithMarkets() {
		return econ.getLocationsWithMarkets();
	}

	public List<StarSystemAPI> getStarSystemsWithMarkets() {
		return econ.getStarSystemsWithMarkets();
	}
	
	/**
	 * With chatter enabled, the radio range grows with market size: size 5 gives 300 + 5*200 =
	 * 1300.
	 */
	public void addMarket(MarketAPI market, boolean addChatter) {
		econ.addMarket(market);
		if (addChatter) {
			CoreLifecyclePluginImpl.addJunk(market);
			float maxRadius = 300f + market.getSize() * 200f;
			LocationAPI loc = market.getContainingLocation();
			loc.addRadioChatter(market.getPrimaryEntity(), maxRadius);
		}
	}
	public void removeMarket(MarketAPI market) {
		econ.removeMarket(market);
	}

	public MarketAPI getMarket(String id) {
		return econ.getIdToMarket().get(id);
	}

	public ReachEconomyStepper getStepper() {
		return stepper;
	}

	/**
	 * The location cache is marked stale and rebuilt on every call, before stepping. The stepper
	 * receives game days converted from the frame amount, while markets receive the raw amount.
	 * Markets are iterated over a copy, so a market added or removed during an advance does not
	 * disturb the loop.
	 */
	public void advance(float amount) {
		DEBUG = false;
		econ.setLocationCacheNeedsUpdate(true);
		econ.updateLocationMap();
		
		if (StarfarerSettings.getBoolean("economyEnabled")) {
			float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
			stepper.nextFrame(days);
		}
		
		if (!skipMarketAdvance) {
			for (MarketAPI market : getMarketsCopy()) {
				market.advance(amount);
			}
		}
	}

	/**
	 * Advances only the conditions whose plugin asks to run while paused. Both the market list and
	 * each condition list are copied first, for the same reason as in advance.
	 */
	public void advanceMarketConditionsWhenPaused(float amount) {
		if (!skipMarketAdvance) {
			for (MarketAPI market : getMarketsCopy()) {
				for (MarketConditionAPI c : new ArrayList<MarketConditionAPI>(market.getConditions())) {
					if (c.getPlugin().runWhilePaused()) {
						c.getPlugin().advance(amount);
					}
				}
			}
		}
	}
	
	/**
	 * Lets every market recompute its own prices, timed under the profiler section that begins and
	 * ends here.
	 */
	public void updateAllPrices() {
		Profiler.begin("Updating prices");
		for (MarketAPI market : econ.getMarkets()) {
			market.updatePrices();
		}
		Profiler.end();
	}
	
	public void updatePriceMult(MarketAPI market) {
	}

	public List<MarketAPI> getMarkets() {
		return econ.getMarkets();
	}
	
	/**
	 * Copies the spec ids through a raw list so they can be returned as a new String list.
	 */
	public List<String> getAllCommodityIds() {
		ArrayList list = new ArrayList(SpecStore.getAllIds(CommoditySpec.class));
		return new ArrayList<String>(list);
	}
	public CommoditySpecAPI getCommoditySpec(String id) {
		return SpecStore.getSpec(CommoditySpec.class, id);
	}

	public List<MarketAPI> getMarketsCopy() {
		return new ArrayList<MarketAPI>(getMarkets());
	}

	public int getNumMarkets() {
		return getMarkets().size();
	}

	public float getMaxExoticDemandAtRange() {
		return maxExoticDemandAtRange;
	}
	public void setMaxExoticUtilityAtRange(float maxExoticDemandAtRange) {
		this.maxExoticDemandAtRange = maxExoticDemandAtRange;
	}

	public ReachEconomy getEconomy() {
		return econ;
	}

	public void setEcon(ReachEconomy econ) {
		this.econ = econ;
		stepper.setEcon(econ);
	}


	public void tripleStep() {
		nextStep();
		nextStep();
		nextStep();
	}
	
	/**
	 * Each market records its previous stability before the step, and the cast requires every
	 * market to be a Market. Income, upkeep and stockpile updates are switched off, so only the
	 * rest of the step work runs.
	 */
	public void nextStep() {
		for (MarketAPI market : getMarkets()) {
			((Market) market).updatePrevStability();
		}
		MainWorkTask.EconWorkParams params = new MainWorkTask.EconWorkParams();
		params.withIncomeAndUpkeep = false;
		params.withStockpileUpdate = false;
		econ.nextStep(params);
	}

	public void addUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().add(listener);
	}
	public void removeUpdateListener(EconomyUpdateListener listener) {
		getUpdateListeners().remove(listener);
	}
	/**
	 * Creates the list on first access, so callers always receive a non-null list.
	 */
	public List<EconomyUpdateListener> getUpdateListeners() {
		if (listeners == null) {
			listeners = new ArrayList<EconomyUpdateListener>();
		}
		return listeners;
	}
	
	/**
	 * Runs the stockpile and price update for each commodity except those tagged nonecon, outside
	 * the regular step. The casts require the concrete Market and CommoditySpec types.
	 */
	public void forceStockpileUpdate(MarketAPI market) {
		for (CommodityOnMarketAPI c : market.getAllCommodities()) {
			if (c.isNonEcon()) continue;
			MainWorkTask2.updateStockpileAndPrice((Market) market, (CommoditySpec) c.getCommodity());
		}
	}

	public List<MarketAPI> getMarketsInGroup(String group) {
		return econ.getMarketsInGroup(group);
	}

	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market) {
		return econ.getMarketsWithSameGroup(market);
	}
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market, List<MarketAPI> markets) {
		return econ.getMarketsWithSameGroup(market, markets);
	}

}
