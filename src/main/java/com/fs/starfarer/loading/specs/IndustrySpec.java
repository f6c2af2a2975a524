/*
 * Describes one industry type loaded from a CSV row given as a JSON object, and creates Industry
 * instances for it, its upgrade and its downgrade. The constructor delegates to loadFromCSV, which
 * converts the money columns into credits using global settings, turns blank text into null and
 * collects tags. Each of the three factory methods instantiates a class by name through
 * ScriptStore and inits it with this spec's id and the market.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustrySpec implements IndustrySpecAPI {

	private String id;
	private String name;
	private String pluginClass;
	private String desc;
	private String upgrade;
	private String downgrade;
	private String data;
	/**
	 * This set keeps insertion order, so tags stay in the order they first appear in the CSV and
	 * duplicates collapse.
	 */
	private Set<String> tags = new LinkedHashSet<String>();
	private float cost;
	private float buildTime;
	private float upkeep;
	private float income;
	private int order;
	private String image;
	
	
	public IndustrySpec(JSONObject json) throws JSONException {
		loadFromCSV(json);
	}
	
	/**
	 * Missing numeric columns become 0, and a missing order becomes 10000. The id, name and plugin
	 * columns are required and throw JSONException when absent.
	 */
	protected void loadFromCSV(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.cost = (float)json.optDouble("cost mult", 0);
		this.buildTime = (float)json.optDouble("build time", 0);
		this.upkeep = (float)json.optDouble("upkeep", 0);
		this.income = (float)json.optDouble("income", 0);
		this.order = json.optInt("order", 10000);
		
		// Cost, upkeep and income are first converted from cost units to credits, then scaled by
		// their own global multiplier; build time is not scaled. Example: with cost mult 2,
		// creditsPerCostUnit 1000 and industryBuildCostMult 1.5, cost becomes 2 × 1000 × 1.5 =
		// 3000.
		float creditsPerCostUnit = StarfarerSettings.getFloat("creditsPerCostUnit");
		cost *= creditsPerCostUnit;
		upkeep *= creditsPerCostUnit;
		income *= creditsPerCostUnit;
		
		cost *= StarfarerSettings.getFloat("industryBuildCostMult");
		upkeep *= StarfarerSettings.getFloat("industryUpkeepMult");
		income *= StarfarerSettings.getFloat("industryIncomeMult");
		
		this.name = json.getString("name");
		this.image = json.optString("image", null);
		this.desc = json.optString("desc", null);
		upgrade = json.optString("upgrade", null);
		// An empty column is treated like an absent one, so the upgrade and downgrade factories
		// only need a null check.
		if (upgrade != null && upgrade.isEmpty()) upgrade = null;
		downgrade = json.optString("downgrade", null);
		if (downgrade != null && downgrade.isEmpty()) downgrade = null;
		
		data = json.optString("data", null);
		if (data != null && data.isEmpty()) data = null;
		
		String tagsStr = json.optString("tags", null);
		if (tagsStr != null) {
			// Example: "a, b,,a" splits into a, " b", "" and a. Trimming and skipping blanks adds
			// a and then b, and the set ignores the second a.
			String [] tags = tagsStr.split(",");
			for (String tag : tags) {
				tag = tag.trim();
				if (!tag.isEmpty()) addTag(tag);
			}
		}
		
		this.pluginClass = json.getString("plugin");
	}
		
	public Industry getNewPluginInstance(MarketAPI market) {
		Object o = ScriptStore.newInstance(pluginClass);
		if (o instanceof Industry) {
			Industry industry = (Industry) o;
			industry.init(id, market);
			return industry;
		}
		
		return null;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPluginClass() {
		return pluginClass;
	}
	
	public void setPluginClass(String pluginClass) {
		this.pluginClass = pluginClass;
	}
	
	/**
	 * Returns the live set, so changes made by the caller alter this spec.
	 */
	public Set<String> getTags() {
		return tags;
	}
	
	public void addTag(String tag) {
		tags.add(tag);
	}
	
	/** An industry tagged special_build is not offered in the build list. */
	public boolean isSpecialBuild() {
		return hasTag("special_build");
	}
	
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public float getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(float buildTime) {
		this.buildTime = buildTime;
	}

	public float getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(float upkeep) {
		this.upkeep = upkeep;
	}

	public float getIncome() {
		return income;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	public String getImageName() {
		return image;
	}

	public void setImageName(String imageName) {
		this.image = imageName;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getUpgrade() {
		return upgrade;
	}
	
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	
	public String getDowngrade() {
		return downgrade;
	}

	
	/**
	 * Uses the downgrade column as a plugin class name. Returns null when that column is unset or
	 * the created object is not an Industry.
	 */
	public Industry getDowngradePluginInstance(MarketAPI market) {
		if (downgrade == null) return null;
		Object o = ScriptStore.newInstance(downgrade);
		if (o instanceof Industry) {
			Industry industry = (Industry) o;
			industry.init(id, market);
			return industry;
		}
		
		return null;
	}

	public Industry getUpgradePluginInstance(MarketAPI market) {
		if (upgrade == null) return null;
		Object o = ScriptStore.newInstance(upgrade);
		if (o instanceof Industry) {
			Industry industry = (Industry) o;
			industry.init(id, market);
			return industry;
		}
		
		return null;
	}
	
	public void setDowngrade(String downgrade) {
		this.downgrade = downgrade;
	}

	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
