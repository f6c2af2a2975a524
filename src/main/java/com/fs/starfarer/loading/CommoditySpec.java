/*
 * Builds one commodity record from a parsed CSV row. Required columns are read strictly and
 * optional ones fall back to defaults. The tags cell becomes a set that the is methods query by
 * name.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A commodity (a row of data/campaign/commodities.csv): its price and how markets trade it. The
 * tags primary, exotic and personnel mark those kinds.
 */
public class CommoditySpec implements CommoditySpecAPI {
	private String id;
	private String name;
	private String demandClass;
	private String origin;
	private float basePrice;
	private float utility;
	private float priceVariability;
	private float econUnit;
	private int economyTier;
	private Set<String> tags = new LinkedHashSet<String>();
	
	public CommoditySpec(JSONObject row) throws JSONException {
		id = row.getString("id");
		name = row.getString("name");
		demandClass = row.optString("demand class", id);
		// CsvParser fills a missing cell with "", which optString returns as it is, so this test
		// is what makes a blank cell fall back to the id.
		if (demandClass.isEmpty()) demandClass = id;
		origin = row.optString("origin", null);
		// An empty origin becomes null, so getOrigin has a single way to say there is none.
		if (origin != null && origin.isEmpty()) origin = null;
		// Required: getDouble throws JSONException when the key is absent or its value is not a
		// number.
		basePrice = (float) row.getDouble("base price");
		// Numeric columns default when absent: utility 1, price variability 0, econ unit 1,
		// economy tier 0.
		utility = (float) row.optDouble("utility", 1);
		priceVariability = (float) row.optDouble("price variability", 0);
		econUnit = (float) row.optDouble("econ unit", 1);
		economyTier = row.optInt("economy tier", 0);
		// " primary, exotic ," gives {primary, exotic}: pieces are trimmed, blank ones dropped and
		// repeats kept once, in first-seen order.
		for (String tag : row.optString("tags", "").split(",")) {
			if (!tag.trim().isEmpty()) tags.add(tag.trim());
		}
	}
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	/** Commodities of one demand class meet the same demand, e.g. all kinds of fuel. */
	public String getDemandClass() {
		return demandClass;
	}
	/** The market an exotic commodity comes from, or null. */
	public String getOrigin() {
		return origin;
	}
	public float getBasePrice() {
		return basePrice;
	}
	public float getUtility() {
		return utility;
	}
	public float getPriceVariability() {
		return priceVariability;
	}
	public float getEconUnit() {
		return econUnit;
	}
	public int getEconomyTier() {
		return economyTier;
	}
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}
	public boolean isPrimary() {
		return hasTag("primary");
	}
	public boolean isExotic() {
		return hasTag("exotic");
	}
	public boolean isPersonnel() {
		return hasTag("personnel");
	}
}
