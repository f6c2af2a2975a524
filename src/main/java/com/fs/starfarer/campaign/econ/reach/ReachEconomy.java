/*
 * Keeps the list of markets in one economy, with lazily rebuilt caches from location and id to
 * market, group queries, and a blocking full update. The market list is the only non-transient
 * state; the caches are rebuilt by updateLocationMap whenever they are null, as after
 * deserialization, or marked stale by addMarket, removeMarket or setLocationCacheNeedsUpdate.
 * nextStep runs the same four tasks as ReachEconomyStepper, but each to completion in a single
 * call.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.ListMap;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ReachEconomy implements DoNotObfuscate {

	public static boolean WITH_REACH = false;
	
	private List<MarketAPI> markets = new ArrayList<MarketAPI>();

	private transient ListMap<MarketAPI> locationToMarket = null;
	private transient LinkedHashSet<LocationAPI> locationsWithMarkets = null;
	private transient LinkedHashMap<String, MarketAPI> idToMarket = new LinkedHashMap<String, MarketAPI>();
	private transient boolean locationCacheNeedsUpdate = true;
	
	public ReachEconomy() {
		
	}


	public void updateLocationMap() {
		// Rebuilds when the stale flag is set or any cache is null, since transient fields are not
		// restored.
		if (!locationCacheNeedsUpdate && locationToMarket != null && idToMarket != null &&
				locationsWithMarkets != null) return;
		
		if (locationToMarket == null) {
			locationToMarket = new ListMap<MarketAPI>();
		}
		locationToMarket.clear();
		
		if (locationsWithMarkets == null) {
			locationsWithMarkets = new LinkedHashSet<LocationAPI>();
		}
		locationsWithMarkets.clear();
		
		if (idToMarket == null) {
			idToMarket = new LinkedHashMap<String, MarketAPI>();
		}
		idToMarket.clear();
		
		
		for (MarketAPI market : markets) {
			// Markets without a containing location are left out of every cache, including
			// idToMarket.
			if (market.getContainingLocation() == null) continue;
			String key = market.getContainingLocation().getId();
			locationToMarket.add(key, market);
			locationsWithMarkets.add(market.getContainingLocation());
			idToMarket.put(market.getId(), market);
		}
		locationCacheNeedsUpdate = false;
	}
	
	public void setLocationCacheNeedsUpdate(boolean locationCacheNeedsUpdate) {
		this.locationCacheNeedsUpdate = locationCacheNeedsUpdate;
	}


	/**
	 * Returns the live cached map, not a copy; it is cleared and refilled on the next rebuild.
	 */
	public LinkedHashMap<String, MarketAPI> getIdToMarket() {
		updateLocationMap();
		return idToMarket;
	}


	public List<LocationAPI> getLocationsWithMarkets() {
		updateLocationMap();
		// Returns a copy, so callers may change it without touching the cache.
		return new ArrayList<LocationAPI>(locationsWithMarkets);
	}
	
	public List<StarSystemAPI> getStarSystemsWithMarkets() {
		updateLocationMap();
		List<StarSystemAPI> result = new ArrayList<StarSystemAPI>();
		for (LocationAPI loc : locationsWithMarkets) {
			if (loc instanceof StarSystemAPI) {
				result.add((StarSystemAPI) loc);
			}
		}
		return result;
	}


	public List<MarketAPI> getMarkets(LocationAPI location) {
		if (location == null) return new ArrayList<MarketAPI>();
		
		updateLocationMap();
		return locationToMarket.getList(location.getId());
	}


	public void addMarket(MarketAPI market) {
		// Duplicates are ignored, using equals, so a market appears at most once.
		if (markets.contains(market)) return;
		
		markets.add(market);
		locationCacheNeedsUpdate = true;
		
	}

	public void removeMarket(MarketAPI market) {
		markets.remove(market);
		// Marks the caches stale even when the market was not present.
		locationCacheNeedsUpdate = true;
	}

	/**
	 * Returns the live list; adding or removing through it does not mark the caches stale.
	 */
	public List<MarketAPI> getMarkets() {
		return markets;
	}



	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market) {
		return getMarketsWithSameGroup(market, markets);
	}
	public List<MarketAPI> getMarketsWithSameGroup(MarketAPI market, List<MarketAPI> candidates) {
		List<MarketAPI> result = new ArrayList<MarketAPI>();
		
		for (MarketAPI m : candidates) {
			if (!areInSameGroup(market, m)) continue;
			result.add(m);
		}
		return result;
	}

	public List<MarketAPI> getMarketsInGroup(String group) {
		List<MarketAPI> result = new ArrayList<MarketAPI>();
		for (MarketAPI m : markets) {
			if (!isInGroup(group, m)) continue;
			result.add(m);
		}
		return result;
	}

	public boolean isInGroup(String group, MarketAPI m) {
		// A null group matches only markets whose group is also null; "a" matches only markets
		// whose group equals "a".
		if (group == null && m.getEconGroup() == null) return true;
		if (group != null && group.equals(m.getEconGroup())) return true;
		return false;
	}

		
	public boolean areInSameGroup(MarketAPI m1, MarketAPI m2) {
		return isInGroup(m1.getEconGroup(), m2);
	}

	
	public void nextStep(MainWorkTask.EconWorkParams params) {
		
		Profiler.begin("nextStep()");
		// Each market must have an admin, or this throws NullPointerException.
		for (MarketAPI baseMarket : markets) {
			PersonAPI admin = baseMarket.getAdmin();
			admin.getStats().refreshCharacterStatsEffects();
			admin.getStats().refreshGovernedOutpostEffects(baseMarket);
		}
		
		// Tasks run in a fixed order, each looping until done; UpdateMarketsAgainTask and
		// FinishEconomyUpdateTask use the sector economy's markets, not this list.
		MultiFrameTask mft = new MainWorkTask2(markets, this, params);
		while (!mft.isDone()) {
			mft.doNextBatch();
		}
		
		mft = new UpdateMarketsAgainTask((Economy) Global.getSector().getEconomy());
		while (!mft.isDone()) {
			mft.doNextBatch();
		}
		
		
		mft = new ImmigrationTask(markets, this, !params.forceNonUIStep);
		while (!mft.isDone()) {
			mft.doNextBatch();
		}
		
		mft = new FinishEconomyUpdateTask((Economy) Global.getSector().getEconomy());
		while (!mft.isDone()) {
			mft.doNextBatch();
		}
		
		Profiler.end();
	}
	
	
	public static void main(String[] args) {
		
	}

}
