/*
 * CampaignTerrainPlugin and CustomCampaignEntityPlugin take one of these per render call.
 */
package com.fs.starfarer.api.campaign;

/**
 * The campaign map's drawing layers, bottom first.
 */
public enum CampaignEngineLayers {
	RINGS,
	ASTEROIDS,
	PLANETS,
	STATIONS,
	FLEETS,
	ABOVE,
}
