/*
 * Parses one faction file into display names, colours and trade rules. Each missing value is
 * filled from a default or from a colour already worked out. The class also holds one static role
 * table shared by all factions, which stays empty until loadVariantTable is called.
 * SpecStore.loadAll calls loadVariantTable before it reads the faction files.
 */
package com.fs.starfarer.loading;

import java.awt.Color;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A faction as data (data/world/factions/*.faction), kept in SpecStore by faction id: its names,
 * colours, logo and default captain personality. The role table every faction shares is
 * data/world/factions/default_ship_roles.json.
 */
public class VariantGroupRegistry {
	
	/**
	 * Starts as an empty table, so getVariantTable never returns null before loading.
	 */
	private static FleetVariantTable variantTable = new FleetVariantTable();
	
	/** The shared role table; empty until loadVariantTable runs. */
	public static FleetVariantTable getVariantTable() {
		return variantTable;
	}
	
	public static void loadVariantTable() throws IOException, JSONException {
		// Replaces the table wholesale, so anyone holding the old table keeps the old data.
		variantTable = new FleetVariantTable(LoadingUtils.loadMergedJson("data/world/factions/default_ship_roles.json"));
	}
	
	private String id;
	private String displayName;
	private String displayNameWithArticle;
	private String logo;
	private String defaultPersonality;
	private float tariffFraction;
	private int segments, secondarySegments;
	private Color color, baseUIColor, darkUIColor, secondaryUIColor;
	private Color brightColor, bgColor, textColor;
	private Color indicatorColor, indicatorSelectionColor, indicatorCircleColor;
	private Set<String> illegalCommodities = new LinkedHashSet<String>();
	
	/**
	 * {id, displayName, displayNameWithArticle, logo, personality, tariff, segments,
	 * secondarySegments, color, baseUIColor, darkUIColor, secondaryUIColor, brightColor, bgColor,
	 * textColor, indicatorColor, indicatorSelectionColor, indicatorCircleColor, illegalCommodities:[]}; a colour not given
	 * is "color".
	 */
	public VariantGroupRegistry(JSONObject json) throws JSONException {
		id = json.getString("id");
		displayName = json.getString("displayName");
		// For example, displayName "Pirates" with no displayNameWithArticle gives "the Pirates".
		displayNameWithArticle = json.optString("displayNameWithArticle", "the " + displayName);
		logo = json.optString("logo", null);
		defaultPersonality = json.optString("personality", "steady");
		tariffFraction = (float) json.optDouble("tariff", 0.3);
		segments = json.optInt("segments", 1);
		// Read after segments, so a file that gives only segments 3 gets 3 for both.
		secondarySegments = json.optInt("secondarySegments", segments);
		// The one colour that is required, because the lines below fall back on it; each default
		// must be read after the colour it names. For example, with only "color" given, bgColor
		// falls back to darkUIColor, which is color.darker().
		color = FieldSerializer.getColor(json, "color");
		baseUIColor = FieldSerializer.optColor(json, "baseUIColor", color);
		darkUIColor = FieldSerializer.optColor(json, "darkUIColor", color.darker());
		secondaryUIColor = FieldSerializer.optColor(json, "secondaryUIColor", baseUIColor);
		brightColor = FieldSerializer.optColor(json, "brightColor", color.brighter());
		bgColor = FieldSerializer.optColor(json, "bgColor", darkUIColor);
		textColor = FieldSerializer.optColor(json, "textColor", baseUIColor);
		indicatorColor = FieldSerializer.optColor(json, "indicatorColor", color);
		indicatorSelectionColor = FieldSerializer.optColor(json, "indicatorSelectionColor", brightColor);
		indicatorCircleColor = FieldSerializer.optColor(json, "indicatorCircleColor", color);
		JSONArray illegal = json.optJSONArray("illegalCommodities");
		// The null test in the loop condition lets a file with no illegalCommodities leave the set
		// empty; the set keeps file order and drops repeats.
		for (int i = 0; illegal != null && i < illegal.length(); i++) illegalCommodities.add(illegal.getString(i));
	}
	
	public String getId() {
		return id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getDisplayNameWithArticle() {
		return displayNameWithArticle;
	}
	public String getLogo() {
		return logo;
	}
	/** The personality id of the faction's captains, e.g. "steady". */
	public String getDefaultPersonality() {
		return defaultPersonality;
	}
	public float getTariffFraction() {
		return tariffFraction;
	}
	public int getSegments() {
		return segments;
	}
	public int getSecondarySegments() {
		return secondarySegments;
	}
	/** The commodities the faction bans. */
	public Set<String> getIllegalCommodities() {
		// Returns the live set, not a copy, so changes made by callers affect the faction.
		return illegalCommodities;
	}
	public Color getColor() {
		return color;
	}
	public Color getBaseColor() {
		return getColor();
	}
	public Color getBaseUIColor() {
		return baseUIColor;
	}
	public Color getDarkUIColor() {
		return darkUIColor;
	}
	public Color getSecondaryUIColor() {
		return secondaryUIColor;
	}
	public Color getBrightColor() {
		return brightColor;
	}
	public Color getBgColor() {
		return bgColor;
	}
	public Color getTextColor() {
		return textColor;
	}
	public Color getIndicatorColor() {
		return indicatorColor;
	}
	public Color getIndicatorSelectionColor() {
		return indicatorSelectionColor;
	}
	public Color getIndicatorCircleColor() {
		return indicatorCircleColor;
	}
}
