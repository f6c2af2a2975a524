/*
 * Tracks one demand class's demand as a modifiable stat and finds the commodity spec that stands
 * for the class, caching it after the first search.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

/**
 * A market's demand for one demand class (the commodities that can stand in for each other). The
 * class's primary commodity sets the prices of all of them.
 */
public class MarketDemand implements DoNotObfuscate {

	private String demandClass;
	private MutableStat demand = new MutableStat(0f);
	/**
	 * Transient cache: serialization leaves it out, and the next getBaseCommodity call finds it
	 * again.
	 */
	private transient CommoditySpec baseCommodity;

	public MarketDemand(String demandClass) {
		this.demandClass = demandClass;
	}

	public String getDemandClass() {
		return demandClass;
	}

	public MutableStat getDemand() {
		return demand;
	}

	public float getDemandValue() {
		return demand.getModifiedValue();
	}

	/**
	 * The primary commodity of the class (the first listed if none is marked primary).
	 */
	public CommoditySpec getBaseCommodity() {
		if (baseCommodity != null) return baseCommodity;
		for (Object o : SpecStore.getAllSpecs(CommoditySpec.class).values()) {
			CommoditySpec spec = (CommoditySpec) o;
			if (!demandClass.equals(spec.getDemandClass())) continue;
			// The first spec of the class is taken, then replaced by the first primary one; a
			// later primary never displaces an earlier primary. If no spec has the class, null is
			// returned and the search runs again on the next call.
			if (baseCommodity == null || spec.isPrimary() && !baseCommodity.isPrimary()) baseCommodity = spec;
		}
		return baseCommodity;
	}

	/**
	 * The units the player's recent trades moved, in whole units.
	 */
	public int getEModExtra(CommodityOnMarket com) {
		// Math.round rounds halves upward: 2.5 becomes 3, and -2.5 becomes -2.
		return Math.round(com.getCombinedTradeModQuantity());
	}
}
