/*
 * Describes a terrain's behavior. After init binds the plugin, advance takes the frame amount and
 * render draws one CampaignEngineLayers value per call. getActiveLayers names the layers the
 * terrain draws on.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.EnumSet;

/**
 * What a terrain entity does and looks like; the terrain spec names the class.
 */
public interface CampaignTerrainPlugin {
	/**
	 * Binds the plugin to its terrain entity; params are what the location's factory passed.
	 */
	void init(String terrainId, SectorEntityToken entity, Object params);
	String getIconSpriteName();
	void advance(float amount);
	/**
	 * How far from the terrain's centre it may still draw something.
	 */
	float getRenderRange();
	void render(CampaignEngineLayers layer, ViewportAPI viewport);
	EnumSet<CampaignEngineLayers> getActiveLayers();
}
