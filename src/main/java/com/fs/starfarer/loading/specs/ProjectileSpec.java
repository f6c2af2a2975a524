/*
 * Carries the look and collision settings of a straight-flying shot. Only the id is given at
 * construction; everything else comes through setters. Anything left unset stays null, zero or
 * false, and readers must allow for that, e.g. a null spawn type makes ProjectileSpawner build a
 * BallisticProjectile. clone gives a copy that can be varied without reassigning the original's
 * fields.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.loading.ProjectileSpawnType;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.renderers.BeamRenderer.BeamStyle;

import java.awt.Color;

/**
 * A shot that flies straight (specClass "projectile" in a .proj file): a bullet sprite or a
 * glowing bolt drawn like a short beam. Damage, speed and range come from the weapon that fires
 * it unless set here.
 */
public class ProjectileSpec extends BaseProjectileSpec {
	private ProjectileSpawnType spawnType;
	private CollisionClass collisionClass;
	/**
	 * Kept apart from collisionClass; both are null until set.
	 */
	private CollisionClass collisionClassByFighter;
	private float length;
	private float width;
	private boolean passThroughMissiles;
	/**
	 * These fields, with darkCore, textureType, the textures, glowColor, hitGlowRadius and
	 * pixelsPerTexel, describe the beam-like drawing. All stay null, false or zero until set.
	 */
	private Color fringeColor, coreColor;
	private boolean darkCore;
	private BeamStyle textureType;
	private String fringeTex, coreTex;
	private Color glowColor;
	private float hitGlowRadius;
	/**
	 * Zero unless set.
	 */
	private float textureScrollSpeed;
	private float pixelsPerTexel;
	private String bulletSprite;
	/**
	 * damage stays null and speed and range stay 0 until their setters are called.
	 */
	private DamageImpl damage;
	private float speed;
	private float range;
	
	public ProjectileSpec(String id) {
		super(id);
	}
	
	@Override
	public ProjectileSpec clone() {
		try {
			return (ProjectileSpec) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getName() {
		// A projectile has no name of its own, so the id is returned.
		return getId();
	}
	public ProjectileSpawnType getSpawnType() {
		return spawnType;
	}
	public void setSpawnType(ProjectileSpawnType spawnType) {
		this.spawnType = spawnType;
	}
	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}
	public CollisionClass getCollisionClassByFighter() {
		return collisionClassByFighter;
	}
	public void setCollisionClassByFighter(CollisionClass collisionClassByFighter) {
		this.collisionClassByFighter = collisionClassByFighter;
	}
	public float getLength() {
		return length;
	}
	public void setLength(float length) {
		this.length = length;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public boolean isPassThroughMissiles() {
		return passThroughMissiles;
	}
	public void setPassThroughMissiles(boolean passThroughMissiles) {
		this.passThroughMissiles = passThroughMissiles;
	}
	public Color getFringeColor() {
		return fringeColor;
	}
	public void setFringeColor(Color fringeColor) {
		this.fringeColor = fringeColor;
	}
	public Color getCoreColor() {
		return coreColor;
	}
	public void setCoreColor(Color coreColor) {
		this.coreColor = coreColor;
	}
	public void setDarkCore(boolean darkCore) {
		this.darkCore = darkCore;
	}
	public void setTextureType(BeamStyle textureType) {
		this.textureType = textureType;
	}
	public void setFringeTex(String fringeTex) {
		this.fringeTex = fringeTex;
	}
	public void setCoreTex(String coreTex) {
		this.coreTex = coreTex;
	}
	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
	}
	public void setHitGlowRadius(float hitGlowRadius) {
		this.hitGlowRadius = hitGlowRadius;
	}
	public float getTextureScrollSpeed() {
		return textureScrollSpeed;
	}
	public void setTextureScrollSpeed(float textureScrollSpeed) {
		this.textureScrollSpeed = textureScrollSpeed;
	}
	public void setPixelsPerTexel(float pixelsPerTexel) {
		this.pixelsPerTexel = pixelsPerTexel;
	}
	public String getBulletSprite() {
		return bulletSprite;
	}
	public void setBulletSprite(String bulletSprite) {
		this.bulletSprite = bulletSprite;
	}
	/** Null unless set, e.g. for a MIRV's submunitions. */
	public DamageImpl getDamage() {
		return damage;
	}
	public void setDamage(DamageImpl damage) {
		this.damage = damage;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public float getRange() {
		return range;
	}
	public void setRange(float range) {
		this.range = range;
	}
}
