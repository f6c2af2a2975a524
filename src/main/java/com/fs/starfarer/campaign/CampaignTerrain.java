/*
 * Represents a terrain entity in the campaign. It is a neutral-faction entity tagged "terrain"
 * whose icon, render range, active layers and per-frame behaviour all come from a plugin. The
 * plugin is created once in the constructor from the TerrainSpec looked up by type, and advance
 * and render forward to it. The spec is transient and is looked up again from type whenever the
 * object is deserialized, while the plugin stays part of the saved state.
 */
package com.fs.starfarer.campaign;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.TerrainSpec;
import com.fs.util.DoNotObfuscate;

import java.util.EnumSet;

public class CampaignTerrain extends BaseCampaignEntity implements DoNotObfuscate, CampaignTerrainAPI {
	
	private CampaignTerrainPlugin plugin;
	/**
	 * Not saved; readResolve refills it from type, so type must name a spec that SpecStore can
	 * return.
	 */
	private transient TerrainSpec spec = null;
	
	private final java.lang.String type;
	private float radius = 0;
	
	public CampaignTerrain(java.lang.String type, java.lang.Object pluginParams) {
		super(null);
		this.type = type;
		
		setFaction(CampaignEngine.getInstance().getFaction("neutral"));
		
		// Called here so spec is set before the plugin is built from it below; otherwise plugin
		// creation would have no spec to use.
		readResolve();
		setFacing(90);
		addTag("terrain");
		plugin = spec.getNewPluginInstance(this, pluginParams);
	}

	public boolean isShowNameOnMap() {
		return false;
	}
	
	public boolean isShowInCampaign() {
		return false;
	}
	
	public boolean isShowIconOnMap() {
		return false;
	}

	@Override
	protected java.lang.Object readResolve() {
		super.readResolve();
		spec = SpecStore.getSpec(TerrainSpec.class, type);
		return this;
	}
	

	@Override
	protected java.lang.Object writeReplace() {
		super.writeReplace();
		return this;
	}

	public TerrainSpec getSpec() {
		return spec;
	}
	
	
	@Override
	public boolean isRenderCircleIndicator() {
		return false;
	}

	@Override
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return false;
	}


	public java.lang.String getIconSpriteName() {
		return plugin.getIconSpriteName();
	}

	public void advance(float amount) {
		// The Profiler calls are nested. The inner pair opens and closes only inside the plugin
		// check, so every begin call is matched by an end call.
		Profiler.begin("Terrain advance");
		super.advance(amount);
		if (plugin != null) {
			Profiler.begin("Terrain plugin advance");
			plugin.advance(amount);
			Profiler.end();
		}
		Profiler.end();
	}

	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Skips drawing when the entity's location is outside the plugin's render range of the
		// viewport.
		if (plugin != null && viewport.isNearViewport(getLocation(), plugin.getRenderRange())) {
			plugin.render(layer, viewport);
		}
	}
	
	
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return plugin.getActiveLayers();
	}

	public CampaignTerrainPlugin getPlugin() {
		return plugin;
	}

	@Override
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public java.lang.String getType() {
		return type;
	}

	public boolean isStar() {
		return false;
	}
	
}
