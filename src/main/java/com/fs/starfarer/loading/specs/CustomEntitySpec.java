/*
 * Reads one custom entity entry in the constructor and fills every field, using a default whenever
 * a key is absent. After that the spec only answers getters. Its one behaviour is getPlugin, which
 * turns the stored class name into a fresh plugin through ScriptStore. The layer and tag sets are
 * built once and returned live, so callers that change them change the spec.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of custom campaign entity from data/config/custom_entities.json: how it looks (a sprite
 * or a cell of a sprite sheet), on which layers it is drawn, how it is found and what plugin runs
 * it.
 */
public class CustomEntitySpec implements CustomEntitySpecAPI {
	private String id;
	private String defaultName;
	private float defaultRadius;
	private String customDescriptionId;
	private String interactionImage;
	private EnumSet<CampaignEngineLayers> layers = EnumSet.noneOf(CampaignEngineLayers.class);
	private Set<String> tags = new LinkedHashSet<String>();
	private float detectionRange;
	private boolean discoverable;
	private float discoveryXP;
	private boolean showNameOnMap, showInCampaign, showIconOnMap;
	private String pluginClassName;
	private float spriteWidth, spriteHeight;
	private boolean interactable;
	private String spriteName;
	private String sheetName;
	private float sheetCellSize;
	private boolean renderCircleIndicator, renderCircleIndicatorSelectionFlash;
	private String iconName;
	private boolean useLightColor;
	private boolean renderShadow;
	
	/**
	 * Every key is read with an opt call, so an absent key gives the default named beside it
	 * rather than an error.
	 */
	public CustomEntitySpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		// An entry without defaultName falls back to its id; for example, id "buoy" gives the name
		// "buoy".
		defaultName = json.optString("defaultName", id);
		defaultRadius = (float) json.optDouble("defaultRadius", 10);
		// Null, not an empty string, when absent; the same holds for every other optString call
		// here that passes null.
		customDescriptionId = json.optString("customDescriptionId", null);
		interactionImage = json.optString("interactionImage", null);
		JSONArray a = json.optJSONArray("layers");
		// The null test in the loop condition skips a missing array. Each name must match a
		// CampaignEngineLayers constant exactly, or Enum.valueOf throws IllegalArgumentException
		// and the whole spec fails to load.
		for (int i = 0; a != null && i < a.length(); i++) layers.add(CampaignEngineLayers.valueOf(a.getString(i)));
		a = json.optJSONArray("tags");
		// A LinkedHashSet keeps the file's order and drops repeated tags.
		for (int i = 0; a != null && i < a.length(); i++) tags.add(a.getString(i));
		detectionRange = (float) json.optDouble("detectionRange", 0);
		discoverable = json.optBoolean("discoverable", false);
		discoveryXP = (float) json.optDouble("discoveryXP", 0);
		// These three map flags default to true, unlike every other flag here, which defaults to
		// false.
		showNameOnMap = json.optBoolean("showNameOnMap", true);
		showInCampaign = json.optBoolean("showInCampaign", true);
		showIconOnMap = json.optBoolean("showIconOnMap", true);
		pluginClassName = json.optString("pluginClass", null);
		// Zero when absent; nothing here derives a size from the image.
		spriteWidth = (float) json.optDouble("spriteWidth", 0);
		spriteHeight = (float) json.optDouble("spriteHeight", 0);
		interactable = json.optBoolean("interactable", false);
		spriteName = json.optString("spriteName", null);
		// Sprite and sheet settings are read independently; nothing here checks that only one of
		// spriteName and sheetName is given.
		sheetName = json.optString("sheetName", null);
		sheetCellSize = (float) json.optDouble("sheetCellSize", 0);
		renderCircleIndicator = json.optBoolean("renderCircleIndicator", false);
		renderCircleIndicatorSelectionFlash = json.optBoolean("renderCircleIndicatorSelectionFlash", false);
		iconName = json.optString("iconName", null);
		useLightColor = json.optBoolean("useLightColor", false);
		renderShadow = json.optBoolean("renderShadow", false);
	}
	
	/** A new instance of the plugin class, or null when the spec names none. */
	public CustomCampaignEntityPlugin getPlugin() {
		// Builds a new plugin on every call; a class that is not a CustomCampaignEntityPlugin
		// fails the cast.
		return pluginClassName == null ? null : (CustomCampaignEntityPlugin) ScriptStore.newInstance(pluginClassName);
	}
	public String getPluginClassName() {
		return pluginClassName;
	}
	public String getDefaultName() {
		return defaultName;
	}
	public float getDefaultRadius() {
		return defaultRadius;
	}
	public String getCustomDescriptionId() {
		return customDescriptionId;
	}
	public String getInteractionImage() {
		return interactionImage;
	}
	public EnumSet<CampaignEngineLayers> getLayers() {
		// The live set, not a copy.
		return layers;
	}
	public Set<String> getTags() {
		// The same live set the constructor filled, in file order.
		return tags;
	}
	public float getDetectionRange() {
		return detectionRange;
	}
	public boolean isDiscoverable() {
		return discoverable;
	}
	public float getDiscoveryXP() {
		return discoveryXP;
	}
	public boolean isShowNameOnMap() {
		return showNameOnMap;
	}
	public boolean isShowInCampaign() {
		return showInCampaign;
	}
	public boolean isShowIconOnMap() {
		return showIconOnMap;
	}
	public float getSpriteWidth() {
		return spriteWidth;
	}
	public float getSpriteHeight() {
		return spriteHeight;
	}
	public boolean isInteractable() {
		return interactable;
	}
	public String getSpriteName() {
		return spriteName;
	}
	public String getSheetName() {
		return sheetName;
	}
	public float getSheetCellSize() {
		return sheetCellSize;
	}
	public boolean isRenderCircleIndicator() {
		return renderCircleIndicator;
	}
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return renderCircleIndicatorSelectionFlash;
	}
	public String getIconName() {
		return iconName;
	}
	public boolean isUseLightColor() {
		return useLightColor;
	}
	public boolean isRenderShadow() {
		return renderShadow;
	}
}
