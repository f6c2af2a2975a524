/*
 * Holds the settings every projectile spec shares. Only the id is given at construction, and the
 * rest is filled in through setters.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * What a .proj file's projectiles and missiles share.
 */
public class BaseProjectileSpec implements Cloneable {
	/**
	 * The id is fixed at construction; every other value starts as null or 0 until a loader sets
	 * it.
	 */
	private String id;
	private String onHitEffect;
	private float fadeTime;
	private float glowRadius;
	private BehaviorSpec behaviorSpec;
	
	public BaseProjectileSpec(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	public String getOnHitEffect() {
		return onHitEffect;
	}
	public void setOnHitEffect(String onHitEffect) {
		this.onHitEffect = onHitEffect;
	}
	public float getFadeTime() {
		return fadeTime;
	}
	public void setFadeTime(float fadeTime) {
		this.fadeTime = fadeTime;
	}
	public float getGlowRadius() {
		return glowRadius;
	}
	public void setGlowRadius(float glowRadius) {
		this.glowRadius = glowRadius;
	}
	public BehaviorSpec getBehaviorSpec() {
		return behaviorSpec;
	}
	public void setBehaviorSpec(BehaviorSpec behaviorSpec) {
		this.behaviorSpec = behaviorSpec;
	}
	/** The behaviour's settings, or null for a projectile without one. */
	public JSONObject getBehaviorJSON() {
		// Hands back the behaviour's own settings object, not a copy.
		return behaviorSpec == null ? null : behaviorSpec.getSettings();
	}
}
