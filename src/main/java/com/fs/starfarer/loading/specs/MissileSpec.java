/*
 * Holds the data for one missile type: the constructor takes what every missile needs, and setters
 * fill in the optional timings, the collision class after flameout and the explosion afterwards.
 * The id passed to the base spec is taken from the hull, so a missile and its hull share one id.
 * ProjectileSpawner recognises this type and builds a Missile from it, passing the whole spec
 * along.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.collision.DamageImpl;

import java.awt.Color;

/**
 * A missile (specClass "missile" in a .proj file): a small hull with engines that flies for
 * fuelClock seconds, then flames out.
 */
public class MissileSpec extends BaseProjectileSpec {
	
	public static enum MissileType {
		ROCKET, MISSILE, MIRV
	}
	
	private MissileType missileType;
	private HullSpec hullSpec;
	private DamageImpl damage;
	private Color glowColor;
	private String glowSprite;
	private float hitpoints;
	private float fuelClock;
	private int explosionRadius;
	private Color explosionColor;
	/**
	 * Zero until setArmingTime is called. Like flameoutTime and noEngineGlowTime, an unset float
	 * reads as 0.
	 */
	private float armingTime;
	private float flameoutTime;
	private float noEngineGlowTime;
	/**
	 * Null until set, so a spec that never names a class for after flameout returns null here.
	 */
	private CollisionClass collisionClassAfterFlameout;
	private DamagingExplosionSpec explosionSpec;
	
	public MissileSpec(MissileType missileType, HullSpec hullSpec, DamageImpl damage, Color glowColor,
			String glowSprite, float hitpoints, float fuelClock) {
		// hullSpec must not be null. Its id is read here before anything is stored, so a null hull
		// throws NullPointerException and no spec is made.
		super(hullSpec.getHullId());
		this.missileType = missileType;
		this.hullSpec = hullSpec;
		this.damage = damage;
		this.glowColor = glowColor;
		this.glowSprite = glowSprite;
		this.hitpoints = hitpoints;
		this.fuelClock = fuelClock;
	}
	
	public MissileType getMissileType() {
		return missileType;
	}
	/** The missile's own hull: sprite, engines, collision class and mass. */
	public HullSpec getProjectileSpec() {
		return hullSpec;
	}
	public DamageImpl getDamage() {
		return damage;
	}
	public Color getGlowColor() {
		return glowColor;
	}
	public float getHitpoints() {
		return hitpoints;
	}
	public float getFuelClock() {
		return fuelClock;
	}
	public void setExplosionRadius(int explosionRadius) {
		this.explosionRadius = explosionRadius;
	}
	public void setExplosionColor(Color explosionColor) {
		this.explosionColor = explosionColor;
	}
	public float getArmingTime() {
		return armingTime;
	}
	public void setArmingTime(float armingTime) {
		this.armingTime = armingTime;
	}
	public float getFlameoutTime() {
		return flameoutTime;
	}
	public void setFlameoutTime(float flameoutTime) {
		this.flameoutTime = flameoutTime;
	}
	public float getNoEngineGlowTime() {
		return noEngineGlowTime;
	}
	public void setNoEngineGlowTime(float noEngineGlowTime) {
		this.noEngineGlowTime = noEngineGlowTime;
	}
	public CollisionClass getCollisionClassAfterFlameout() {
		return collisionClassAfterFlameout;
	}
	public void setCollisionClassAfterFlameout(CollisionClass collisionClassAfterFlameout) {
		this.collisionClassAfterFlameout = collisionClassAfterFlameout;
	}
	/** Null when the missile has no area explosion. */
	public DamagingExplosionSpec getExplosionSpec() {
		return explosionSpec;
	}
	public void setExplosionSpec(DamagingExplosionSpec explosionSpec) {
		this.explosionSpec = explosionSpec;
	}
}
