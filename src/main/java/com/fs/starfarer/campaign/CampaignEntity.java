/*
 * Combines a renderable drawn by layer against a viewport with a sector token. It adds the
 * campaign-side contract for location, velocity, time advance, orbit, lighting, sensor visibility
 * and UI indicators, and declares no state or defaults of its own. The asteroid and station
 * classes in this document take their light source as this type.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.ui.SelectionIndicator;
import com.fs.starfarer.campaign.util.MainPanel;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public interface CampaignEntity extends LayeredRenderable<CampaignEngineLayers, CombatViewport>, SectorEntityToken, DoNotObfuscate {
	
	void cleanup();
	void init();
	Vector2f getLocation();
	Vector2f getVelocity();
	void advance(float amountTimePassed);
	Faction getFaction();
	OrbitAPI getOrbit();
	void setOrbit(OrbitAPI orbit);
	void setContainingLocation(LocationAPI locationIn);
	boolean isExpired();
	/**
	 * The asteroid constructor calls this form with white, while the planet constructor uses the
	 * single-argument form.
	 */
	void setLightSource(SectorEntityToken lightSource, Color lightColor);
	void setLightSource(SectorEntityToken lightSource);
	void setLightColor(Color lightColor);
	/**
	 * The asteroid and planet classes here return their stored radius; the station returns its
	 * selection size, which equals its stored radius.
	 */
	float getRadius();
	MainPanel getIndicator();
	SelectionIndicator getSelectionIndicator();
	float getFacing();
	void setFacing(float facing);
	Fader getSensorFader();
	boolean isVisibleToSensorsOf(SectorEntityToken other);
	boolean isVisibleToPlayerFleet();
	Fader getSensorContactFader();
	boolean isRenderCircleIndicator();
	boolean isRenderCircleIndicatorSelectionFlash();
	void advanceEvenIfPaused(float amount);
	boolean isTransponderOn();
	void setTransponderOn(boolean isTransponderOn);
	void addFloatingText(String text, Color color, float duration);
	SensorContactIndicatorManager getContactIndicator();
	boolean isVisibleToPlayerFleet(boolean jumpingToHyper);
	boolean isHidden();
}
