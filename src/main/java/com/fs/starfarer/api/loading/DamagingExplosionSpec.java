/*
 * Describes a damaging explosion. The radius comes from its constructor or from JSON, while the
 * damage range and type are set afterwards through setters. A separate static helper gives the
 * radius for a ship's death explosion.
 */
package com.fs.starfarer.api.loading;

import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * An explosion that deals damage: maxDamage at its centre, falling to minDamage at its radius.
 * The data gives the radius; the damage comes from the projectile that explodes.
 */
public class DamagingExplosionSpec {

	private float radius;
	private float maxDamage;
	private float minDamage;
	private DamageType damageType;
	private String effect;

	/**
	 * The damage fields start at 0 and the damage type at null until their setters are called.
	 */
	public DamagingExplosionSpec(float radius) {
		this.radius = radius;
	}

	/** Reads "radius" (required). */
	public static DamagingExplosionSpec loadFromJSON(JSONObject json) throws JSONException {
		// Only the radius is read here; a missing "radius" key throws JSONException.
		return new DamagingExplosionSpec((float) json.getDouble("radius"));
	}

	/** How far a ship's death explosion reaches from its centre: twice its collision radius. */
	public static float getShipExplosionRadius(ShipAPI ship) {
		// Example: a collision radius of 50 gives an explosion radius of 100.
		return ship.getCollisionRadius() * 2f;
	}

	public float getRadius() {
		return radius;
	}

	public float getMaxDamage() {
		return maxDamage;
	}

	public void setMaxDamage(float maxDamage) {
		this.maxDamage = maxDamage;
	}

	public float getMinDamage() {
		return minDamage;
	}

	public void setMinDamage(float minDamage) {
		this.minDamage = minDamage;
	}

	public DamageType getDamageType() {
		return damageType;
	}

	public void setDamageType(DamageType damageType) {
		this.damageType = damageType;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}
}
