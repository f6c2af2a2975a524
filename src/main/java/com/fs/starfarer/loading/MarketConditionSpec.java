/*
 * Holds one market condition definition read from a JSON object. "id", "name", "icon" and "script"
 * are required, while a missing "desc" gets placeholder text, "order" defaults to 20, and
 * "planetary" and "decivRemove" default to false.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketConditionSpec implements MarketConditionSpecAPI {
	private String id;
	private String name;
	private String description;
	private String iconPath;
	private String scriptClass;
	private float order;
	
	private boolean planetary;
	
	private boolean decivRemove;
	
	public MarketConditionSpec(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		description = json.optString("desc", "No description... yet");
		iconPath = json.getString("icon");
		order = (float) json.optDouble("order", 20);
		planetary = json.optBoolean("planetary", false);
		decivRemove = json.optBoolean("decivRemove", false);
		scriptClass = json.getString("script");
	}

	public boolean isDecivRemove() {
		return decivRemove;
	}

	public void setDecivRemove(boolean decivRemove) {
		this.decivRemove = decivRemove;
	}

	/**
	 * Each call builds a fresh plugin from the script class name through ScriptStore, so callers
	 * share no plugin state; the cast throws if that class does not implement
	 * MarketConditionPlugin.
	 */
	public MarketConditionPlugin getNewPluginInstance() {
		return (MarketConditionPlugin) ScriptStore.createInstance(scriptClass);
	}
	
	public boolean isPlanetary() {
		return planetary;
	}

	public float getOrder() {
		return order;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getDesc() {
		return description;
	}
	
	public String getIcon() {
		return iconPath;
	}
	public String getScriptClass() {
		return scriptClass;
	}
	public void setIcon(String iconPath) {
		this.iconPath = iconPath;
	}
}
