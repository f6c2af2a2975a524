/*
 * Keeps each commodity's supply and demand as a MutableStat with base 0, with each industry's
 * share entered as a flat modifier under its own id. A subclass's apply() calls supply and demand;
 * calling them again replaces the earlier value, and unapply removes the id's share from every
 * quantity. init must run before anything reads the id or the market.
 */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MutableCommodityQuantity;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.IndustrySpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Common ground for industries: the spec they come from, their market, and the supply and demand
 * they put on it, in economy levels. Subclasses set their levels in apply(); unapply() clears them.
 *
 * A market of size n or n levels of flow stand for n units; a commodity's next level of
 * availability is worth twice the one below it.
 */
public class BaseIndustry implements Industry {

	public static class CommodityQuantity implements MutableCommodityQuantity {
		/**
		 * Starts at 0, so with only flat levels it equals their sum.
		 */
		private MutableStat quantity = new MutableStat(0f);

		public MutableStat getQuantity() {
			return quantity;
		}
	}

	protected String id;
	protected MarketAPI market;
	/**
	 * Entries are created on first request and never removed.
	 */
	private Map<String, CommodityQuantity> supply = new HashMap<String, CommodityQuantity>();
	private Map<String, CommodityQuantity> demand = new HashMap<String, CommodityQuantity>();

	/**
	 * How many econ units one more level of a commodity is worth, going to the given level: level 3
	 * is worth one unit, and each level twice the one below (so levels 1 to 3 are 1.75 units).
	 */
	public static float getCommodityEconUnitMult(float level) {
		// Example: level 4 gives 2, level 2 gives 0.5, level 1 gives 0.25.
		return (float) Math.pow(2, level - 3);
	}

	/**
	 * The units that a size (or a number of levels) stands for.
	 */
	public static float getSizeMult(float size) {
		// Negative sizes count as 0 units.
		return Math.max(0f, size);
	}

	public void init(String id, MarketAPI market) {
		this.id = id;
		this.market = market;
	}

	public String getId() {
		return id;
	}

	public IndustrySpec getSpec() {
		// Looked up from the spec store by the industry's id on every call.
		return SpecStore.getSpec(IndustrySpec.class, id);
	}

	public String getCurrentName() {
		return getSpec().getName();
	}

	public boolean isHidden() {
		return getSpec().hasTag("hidden");
	}

	public boolean isIndustry() {
		return getSpec().hasTag("industry");
	}

	public boolean isDisrupted() {
		return false;
	}

	public boolean isUpgrading() {
		return false;
	}

	public MutableCommodityQuantity getSupply(String commodityId) {
		// Reading creates an empty entry, so this never returns null, and unapply later clears
		// that entry too.
		CommodityQuantity q = supply.get(commodityId);
		if (q == null) {
			q = new CommodityQuantity();
			supply.put(commodityId, q);
		}
		return q;
	}

	public MutableCommodityQuantity getDemand(String commodityId) {
		CommodityQuantity q = demand.get(commodityId);
		if (q == null) {
			q = new CommodityQuantity();
			demand.put(commodityId, q);
		}
		return q;
	}

	protected void supply(String commodityId, int levels) {
		// Negative levels become 0, so a small market still enters a 0 share rather than a
		// negative one.
		getSupply(commodityId).getQuantity().modifyFlat(id, Math.max(0, levels));
	}

	protected void demand(String commodityId, int levels) {
		getDemand(commodityId).getQuantity().modifyFlat(id, Math.max(0, levels));
	}

	/**
	 * Trade in a commodity the market bans goes on, but only in secret.
	 */
	public boolean isSupplyLegal(CommodityOnMarketAPI com) {
		// True when the market's faction does not ban the commodity; demand uses the same test.
		return !market.getFaction().isIllegalAssumePrimary(com.getId());
	}

	public boolean isDemandLegal(CommodityOnMarketAPI com) {
		return !market.getFaction().isIllegalAssumePrimary(com.getId());
	}

	public void apply() {
	}

	public void unapply() {
		// Only modifiers under this industry's id are removed, so other sources' shares on the
		// same quantity stay.
		for (CommodityQuantity q : supply.values()) q.getQuantity().unmodifyFlat(id);
		for (CommodityQuantity q : demand.values()) q.getQuantity().unmodifyFlat(id);
	}
}
