/*
 * Keeps a terrain id and a plugin class name. Each getNewPluginInstance call makes a new plugin
 * through ScriptStore and initialises it with the id, the terrain and the caller's params before
 * returning it. Plugins are therefore never shared between terrains.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.campaign.CampaignTerrain;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign terrain type from data/config/terrain.json: the plugin class that makes it work.
 */
public class TerrainSpec {
	private String id;
	private String pluginClass;
	
	public TerrainSpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		pluginClass = json.getString("plugin");
	}
	
	public CampaignTerrainPlugin getNewPluginInstance(CampaignTerrain terrain, Object params) {
		CampaignTerrainPlugin plugin = (CampaignTerrainPlugin) ScriptStore.newInstance(pluginClass);
		plugin.init(id, terrain, params);
		return plugin;
	}
}
