/*
 * A custom entity's behavior. init binds the plugin to its entity and params, advance takes each
 * frame's amount, and render draws one CampaignEngineLayers value per call.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.combat.ViewportAPI;

/**
 * What a custom entity does and draws; its spec names the class.
 */
public interface CustomCampaignEntityPlugin {
	void init(SectorEntityToken entity, Object pluginParams);
	void advance(float amount);
	/**
	 * How far from the entity's centre it may still draw something.
	 */
	float getRenderRange();
	void render(CampaignEngineLayers layer, ViewportAPI viewport);
}
