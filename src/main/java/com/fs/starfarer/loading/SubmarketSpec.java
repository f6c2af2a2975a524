/*
 * Holds one submarket row read from CSV and builds a fresh plugin of the named class each time one
 * is asked for.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of submarket (a row of data/campaign/submarkets.csv): its name, icon, owning faction and
 * the plugin class that runs it.
 */
public class SubmarketSpec {
	private String id;
	private String name;
	private String factionId;
	private String icon;
	private String pluginClass;
	
	public SubmarketSpec(JSONObject row) throws JSONException {
		id = row.getString("id");
		name = row.getString("name");
		// Absent optional columns become null; id, name and plugin are required and throw
		// JSONException when missing.
		factionId = row.optString("faction", null);
		icon = row.optString("icon", null);
		pluginClass = row.getString("plugin");
	}
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	/** Null or empty: the submarket belongs to its market's faction. */
	public String getFactionId() {
		return factionId;
	}
	public String getIcon() {
		return icon;
	}
	public SubmarketPlugin getNewPluginInstance() {
		// Returns a new plugin on every call, built by ScriptStore with its no-argument
		// constructor; a class that cannot be found throws RuntimeException, and one that is not a
		// SubmarketPlugin throws ClassCastException.
		return (SubmarketPlugin) ScriptStore.newInstance(pluginClass);
	}
}
