/*
 * Draws an expanding ring around a campaign entity, or a shrinking one when the spec is inverted,
 * timed by a Fader whose brightness serves as the ping's progress from 0 to 1. The spec comes
 * either straight from the caller or from SpecStore by ping type. readResolve, which both
 * constructors also call, rebuilds the transient indicator and spec from the stored fields.
 * Callers advance the fader each frame, call render, and may drop the object once canCleanUp
 * reports the fade-in complete.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.campaign.util.RangeIndicator;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ActionIndicator implements DoNotObfuscate {

	private transient RangeIndicator indicator;
	private transient CampaignPingSpec spec;
	/**
	 * Spec given directly by the caller; readResolve uses it only when pingType is null.
	 */
	private CampaignPingSpec custom;
	private SectorEntityToken entity;
	private Fader fader;
	private java.lang.String pingType;
	private Color colorOverride;
	
	
	public ActionIndicator(SectorEntityToken entity, CampaignPingSpec spec) {
		this.entity = entity;
		this.custom = spec;
		// Must run before the fader is built, because the fader's duration is read from this.spec.
		readResolve();
		
		fader = new Fader(0, this.spec.getDuration(), 0, false, false);
		fader.fadeIn();
	}

	public ActionIndicator(SectorEntityToken entity, java.lang.String pingType, Color colorOverride) {
		this.entity = entity;
		this.pingType = pingType;
		this.colorOverride = colorOverride;
		readResolve();
		
		fader = new Fader(0, this.spec.getDuration(), 0, false, false);
		fader.fadeIn();
	}
	
	protected java.lang.Object readResolve() {
		indicator = new RangeIndicator(entity);
		// A ping type wins over a custom spec, so the spec is looked up again each time
		// readResolve runs.
		if (this.pingType != null) {
			spec = SpecStore.getSpec(CampaignPingSpec.class, pingType);
		} else {
			spec = custom;
		}
		return this;
	}

	/**
	 * The ping is over once the fader has fully faded in, that is, once progress has reached 1.
	 */
	public boolean canCleanUp() {
		return fader.isFadedIn();
	}

	
	public void render(ViewportAPI viewport) {
		if (!entity.isInCurrentLocation()) return;
		
		float alphaMult = viewport.getAlphaMult();
		alphaMult *= spec.getAlphaMult();
		
		float progress = fader.getBrightness();
		boolean invert = spec.isInvert();
		if (invert) {
			progress = 1f - progress;
		}
		
		float pingProgress = progress;
		// Inverted pings square progress and others take its square root, so a normal ring moves
		// fast at first: progress 0.25 gives sqrt 0.5, half the range at a quarter of the time.
		if (invert) {
			pingProgress = pingProgress * pingProgress;
		} else {
			pingProgress = (float) Math.sqrt(pingProgress);
		}
		float startRange = Math.max(spec.getMinRange(), entity.getRadius());
		// A non-positive minimum range means the ring starts at the entity's radius, and the start
		// is capped at 10000.
		if (spec.getMinRange() <= 0) {
			startRange = entity.getRadius();
		}
		if (startRange > 10000) startRange = 10000;
		
		float range = startRange + spec.getRange() * pingProgress;
		
		Vector2f loc = entity.getLocation();
		// Pads the ring by 100 units so the cull test does not hide a ring whose edge is still on
		// screen.
		float approxRadius = range + 100f;
		if (!viewport.isNearViewport(loc, approxRadius)) return;
		
		float inFraction = spec.getInFraction();
		if (invert) inFraction = 0.5f;
		
		float alpha = 1f;
		// Alpha rises to 1 at inFraction, then falls to 0 at progress 1; with inFraction 0.2 and
		// progress 0.6 it is 1 - 0.4/0.8 = 0.5.
		if (progress < inFraction) {
			alpha = progress / inFraction;
		} else {
			alpha = 1f - (progress - inFraction) / (1f - inFraction);
			if (alpha < 0) alpha = 0;
		}
		alphaMult *= alpha;
		
		if (alphaMult <= 0) return;
		
		indicator.setRange(range);
		
		// Colors are chosen in this order: explicit override, then faction colors if the spec asks
		// for them, then the spec color.
		if (colorOverride != null) {
			indicator.setColors(colorOverride, null, 0);
		} else if (spec.isUseFactionColor()){
			indicator.setColors(entity.getFaction().getColor(), entity.getFaction().getSecondaryUIColor(), 
					          entity.getFaction().getSecondarySegments());
		} else {
			indicator.setColors(spec.getColor(), null, 0);
		}
		
		indicator.setCircular(true);
		float bracketWidth = spec.getWidth();
		// The line thins as the ping fades; alpha 0.5 gives 0.6 of the spec width, and the factor
		// is capped at 1.
		indicator.setWidth(bracketWidth * Math.min(0.1f + alpha, 1f));
		
		indicator.setFading(true);
		// Forcing the indicator's own fader fully in leaves alphaMult as the only thing that
		// controls fading.
		indicator.getFader().forceIn();
		
		
		indicator.render(loc.x, loc.y, alphaMult);
	}

	public void advance(float amount) {
		fader.advance(amount);
	}
	
}
