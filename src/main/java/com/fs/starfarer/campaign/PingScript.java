package com.fs.starfarer.campaign;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.List;

/**
 * Fires a series of campaign pings at an entity, taken from a named spec or a supplied custom
 * spec. The constructor resolves the spec and fires the first ping at once, and advance fires the
 * rest, each a spec delay apart. The script is done after spec.getNum() pings have been fired.
 */
public class PingScript implements EveryFrameScript, DoNotObfuscate {

	/**
	 * Transient, so readResolve looks it up again after a load: by pingType if one is set,
	 * otherwise from custom.
	 */
	private transient CampaignPingSpec spec;
	private CampaignPingSpec custom;
	private SectorEntityToken entity;
	private java.lang.String pingType;
	private int numLeft;
	private float timeLeft;
	private Color colorOverride;
	
	public PingScript(SectorEntityToken entity, CampaignPingSpec custom) {
		this.entity = entity;
		this.custom = custom;
		
		// Must run before spec.getNum() below, since spec is still null until then.
		readResolve();
		
		numLeft = spec.getNum();
		firePing();
	}
	
	public PingScript(SectorEntityToken entity, java.lang.String pingType) {
		this(entity, pingType, null);
	}
		
	public PingScript(SectorEntityToken entity, java.lang.String pingType, Color colorOverride) {
		this.entity = entity;
		this.pingType = pingType;
		this.colorOverride = colorOverride;
		
		readResolve();
		
		numLeft = spec.getNum();
		firePing();
	}
	
	
	/**
	 * Plays the sound at index num minus numLeft, and only when the entity is in the current
	 * location and that index exists. For num 3, the first call uses index 0.
	 */
	private void firePing() {
		if (entity.isInCurrentLocation()) {
			int i = spec.getNum() - numLeft;
			List<java.lang.String> sounds = spec.getSounds();
			if (sounds.size() > i) {
				java.lang.String id = sounds.get(i);
				if (id != null && !id.isEmpty()) {
					EffectSpawner.playSound(id, 1, 1, entity.getLocation(), entity.getVelocity());
				}
			}
		}
		if (custom != null) {
			CampaignEngine.getInstance().addPingInternal(entity, custom);
		} else {
			CampaignEngine.getInstance().addPingInternal(entity, pingType, colorOverride);
		}
		numLeft--;
		
		timeLeft = spec.getDelay();
	}
	
	protected java.lang.Object readResolve() {
		if (pingType != null) {
			spec = SpecStore.getSpec(CampaignPingSpec.class, pingType);
		} else {
			spec = custom;
		}
		return this;
	}

	/**
	 * Carries the overshoot into the next delay so the timing does not drift. With delay 1,
	 * timeLeft 0.1 and amount 0.3, timeLeft becomes -0.2, and after the ping 1 - 0.2 = 0.8. At
	 * most one ping fires per call.
	 */
	public void advance(float amount) {
		if (isDone()) return;
		
		timeLeft -= amount;
		if (timeLeft <= 0) {
			float overAmount = -timeLeft;
			firePing();
			timeLeft -= overAmount;
		}
	}

	/**
	 * With a num of 1, the ping fired by the constructor already leaves this true.
	 */
	public boolean isDone() {
		return numLeft <= 0;
	}
			
	public boolean runWhilePaused() {
		return false;
	}
	
}
