/*
 * Holds one event type's settings read from a JSON object and creates plugin instances for it. The
 * constructor fills every field once, setters may overwrite them later, and getNewPluginInstance
 * builds a fresh plugin from the stored class name and binds it to this spec's id and the given
 * target.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.loading.EventSpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSpec implements EventSpecAPI {

	private String id;
	private String pluginClass;
	private String image;
	private float probabilityMult = 1f;
	private int maxOngoing = -1;
	
	/**
	 * Only "script" is required, and a missing key makes getString throw JSONException. When
	 * absent, image stays null, probabilityMult falls back to 1 and maxOngoing to -1.
	 */
	public EventSpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		pluginClass = json.getString("script");
		this.image = json.optString("image", null);
		this.probabilityMult = (float)json.optDouble("probabilityMult", 1);
		this.maxOngoing = json.optInt("maxOngoing", -1);
	}

	public CampaignEventPlugin getNewPluginInstance(CampaignEventTarget target) {
		Object o = ScriptStore.newInstance(pluginClass);
		// instanceof is also false for null, so any result that is not a CampaignEventPlugin leads
		// to a null return.
		if (o instanceof CampaignEventPlugin) {
			CampaignEventPlugin plugin = (CampaignEventPlugin) o;
			plugin.init(id, target);
			return plugin;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public float getProbabilityMult() {
		return probabilityMult;
	}

	public void setProbabilityMult(float probabilityMult) {
		this.probabilityMult = probabilityMult;
	}
	
	public int getMaxOngoing() {
		return maxOngoing;
	}

	public void setMaxOngoing(int maxOngoing) {
		this.maxOngoing = maxOngoing;
	}
	
}
