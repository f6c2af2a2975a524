/*
 * init stores the terrain id, the entity and the ring parameters, which must be RingParams, and
 * renames the entity if a name is given. Render range and containment are then worked out from the
 * middle radius and band width. With no active layers and empty advance and render, this ring has
 * no behaviour of its own.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * Terrain in a ring about its entity: the band of the given width centred on the middle radius.
 * The plain ring only marks the region; the kinds of terrain built on it add looks and effects.
 */
public class BaseRingTerrain implements CampaignTerrainPlugin {

	public static class RingParams {
		public float bandWidthInEngine;
		public float middleRadius;
		public SectorEntityToken relatedEntity;
		public String name;

		public RingParams(float bandWidthInEngine, float middleRadius, SectorEntityToken relatedEntity, String name) {
			this.bandWidthInEngine = bandWidthInEngine;
			this.middleRadius = middleRadius;
			this.relatedEntity = relatedEntity;
			this.name = name;
		}
	}

	protected String terrainId;
	protected SectorEntityToken entity;
	protected RingParams params;

	public void init(String terrainId, SectorEntityToken entity, Object params) {
		this.terrainId = terrainId;
		this.entity = entity;
		this.params = (RingParams) params;
		// A null name leaves the entity's own name in place.
		if (this.params.name != null) entity.setName(this.params.name);
	}

	/**
	 * The terrain's map icon from the settings' "terrain" sprites, if it has one.
	 */
	public String getIconSpriteName() {
		// Checked first so a terrain without a sprite gives null.
		if (!StarfarerSettings.hasSprite("terrain", terrainId)) return null;
		return StarfarerSettings.getSpriteName("terrain", terrainId);
	}

	public void advance(float amount) {
	}

	public float getRenderRange() {
		// Outer edge of the band: a middle of 1000 and a width of 200 give 1100.
		return params.middleRadius + params.bandWidthInEngine * 0.5f;
	}

	public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.noneOf(CampaignEngineLayers.class);
	}

	/**
	 * Whether a circle of the given radius at the point overlaps the band.
	 */
	public boolean containsPoint(Vector2f point, float radius) {
		float dist = Utils.getDistance(entity.getLocation(), point);
		float half = params.bandWidthInEngine * 0.5f;
		// Overlap test: a middle of 1000 and a width of 200 span 900 to 1100; a point 850 away
		// with radius 60 reaches 910, so it counts.
		return dist + radius > params.middleRadius - half && dist - radius < params.middleRadius + half;
	}
}
