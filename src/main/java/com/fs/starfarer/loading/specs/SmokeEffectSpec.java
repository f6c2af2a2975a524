/*
 * Describes a smoke effect as a particle size range, a cloud part, a blowback part and one
 * particle colour. A spec is built either from a JSON object through fromJson or directly through
 * the constructor. After that it is only read, apart from clone, which gives a field-by-field
 * copy.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class SmokeEffectSpec implements Cloneable {

	
	/**
	 * These initial values are always overwritten, because the only constructor assigns every
	 * field from its arguments.
	 */
	private float particleSizeMin = 10f;
	private float particleSizeRange = 10f;
	private int cloudParticleCount = 10;
	private float cloudDuration = 1f;
	private float cloudRadius = 10f;
	private int blowbackParticleCount = 10;
	private float blowbackDuration = 2f;
	private float blowbackLength = 40f;
	private float blowbackSpread = 20f;
	private Color particleColor = new Color (100, 100, 100, 100);
	
	/**
	 * The copy is shallow and shares the particleColor object; java.awt.Color is immutable, so
	 * neither copy can change the other through it.
	 */
	@Override
	public SmokeEffectSpec clone()
	{
		try {
			return (SmokeEffectSpec)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Every key is required, because org.json's getDouble and getInt throw JSONException when a
	 * key is missing or not numeric, so a partial object fails instead of taking the field
	 * defaults. A null object yields null rather than a spec.
	 */
	public static SmokeEffectSpec fromJson (JSONObject obj) throws JSONException
	{
		if (obj != null)
		{
			return new SmokeEffectSpec(
					(float)obj.getDouble("particleSizeMin"), 
					(float)obj.getDouble("particleSizeRange"), 
					obj.getInt("cloudParticleCount"), 
					(float)obj.getDouble ("cloudDuration"),
					(float)obj.getDouble("cloudRadius"), 
					obj.getInt("blowbackParticleCount"), 
					(float)obj.getDouble("blowbackDuration"), 
					(float)obj.getDouble("blowbackLength"), 
					(float)obj.getDouble("blowbackSpread"), 
					LoadingUtils.getColor(obj, "particleColor"));
		}
		else
			return null;
	}
	
	public SmokeEffectSpec(float particleSizeMin, float particleSizeRange,
			int cloudParticleCount, float cloudDuration, float cloudRadius,
			int blowbackParticleCount, float blowbackDuration,
			float blowbackLength, float blowbackSpread, Color particleColor) {
		super();
		this.particleSizeMin = particleSizeMin;
		this.particleSizeRange = particleSizeRange;
		this.cloudParticleCount = cloudParticleCount;
		this.cloudDuration = cloudDuration;
		this.cloudRadius = cloudRadius;
		this.blowbackParticleCount = blowbackParticleCount;
		this.blowbackDuration = blowbackDuration;
		this.blowbackLength = blowbackLength;
		this.blowbackSpread = blowbackSpread;
		this.particleColor = particleColor;
	}

	public float getParticleSizeMin() {
		return particleSizeMin;
	}

	public float getParticleSizeRange() {
		return particleSizeRange;
	}

	public int getCloudParticleCount() {
		return cloudParticleCount;
	}

	public float getCloudDuration() {
		return cloudDuration;
	}

	public float getCloudRadius() {
		return cloudRadius;
	}

	public int getBlowbackParticleCount() {
		return blowbackParticleCount;
	}

	public float getBlowbackDuration() {
		return blowbackDuration;
	}

	public float getBlowbackLength() {
		return blowbackLength;
	}

	public float getBlowbackSpread() {
		return blowbackSpread;
	}

	public Color getParticleColor() {
		return particleColor;
	}
	
	
}
