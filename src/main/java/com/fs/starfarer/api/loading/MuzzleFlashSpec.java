/*
 * Holds the look of a muzzle flash: how far and wide its particles spread, their size, lifetime,
 * count and colour. All values are set once in the constructor and only read afterwards.
 */
package com.fs.starfarer.api.loading;

import java.awt.Color;

/** The particles a weapon throws out of its muzzle on each shot. */
public class MuzzleFlashSpec {

	private float length;
	private float spread;
	private float particleSizeMin;
	private float particleSizeRange;
	private float particleDuration;
	private int particleCount;
	private Color particleColor;

	/**
	 * Takes the values as given, with no checks of range or null.
	 */
	public MuzzleFlashSpec(float length, float spread, float particleSizeMin, float particleSizeRange,
			float particleDuration, int particleCount, Color particleColor) {
		this.length = length;
		this.spread = spread;
		this.particleSizeMin = particleSizeMin;
		this.particleSizeRange = particleSizeRange;
		this.particleDuration = particleDuration;
		this.particleCount = particleCount;
		this.particleColor = particleColor;
	}

	public float getLength() {
		return length;
	}

	public float getSpread() {
		return spread;
	}

	public float getParticleSizeMin() {
		return particleSizeMin;
	}

	public float getParticleSizeRange() {
		return particleSizeRange;
	}

	public float getParticleDuration() {
		return particleDuration;
	}

	public int getParticleCount() {
		return particleCount;
	}

	public Color getParticleColor() {
		return particleColor;
	}
}
