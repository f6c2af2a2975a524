/*
 * Spawns the belt's asteroids once, on the first advance after the entity has a location, each
 * with a random size, radius, period and starting angle.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.AsteroidAPI;

/**
 * A belt of asteroids. Once the belt is in a location it fills itself: each asteroid gets a size,
 * a radius within the band and a period between the given ones, and orbits the belt's centre.
 */
public class AsteroidBeltTerrainPlugin extends BaseRingTerrain {

	public static class AsteroidBeltParams extends RingParams {
		public int numAsteroids;
		public float minOrbitDays, maxOrbitDays;
		public float minSize, maxSize;

		public AsteroidBeltParams(int numAsteroids, float orbitRadius, float width, float minOrbitDays, float maxOrbitDays,
				float minSize, float maxSize, String name) {
			// The ring's constructor takes width before radius, the reverse of this constructor's
			// order.
			super(width, orbitRadius, null, name);
			this.numAsteroids = numAsteroids;
			this.minOrbitDays = minOrbitDays;
			this.maxOrbitDays = maxOrbitDays;
			this.minSize = minSize;
			this.maxSize = maxSize;
		}
	}

	private boolean spawned = false;

	@Override
	public void advance(float amount) {
		if (spawned || entity.getContainingLocation() == null) return;
		// Set before the loop so later frames skip spawning.
		spawned = true;
		AsteroidBeltParams p = (AsteroidBeltParams) params;
		for (int i = 0; i < p.numAsteroids; i++) {
			float size = p.minSize + (float) Math.random() * (p.maxSize - p.minSize);
			// Uniform within the band: a middle of 1000 and a width of 200 give 900 to 1100.
			float r = p.middleRadius + ((float) Math.random() - 0.5f) * p.bandWidthInEngine;
			float days = p.minOrbitDays + (float) Math.random() * (p.maxOrbitDays - p.minOrbitDays);
			AsteroidAPI asteroid = entity.getContainingLocation().addAsteroid(size);
			// Random starting angle from 0 to 360 degrees.
			asteroid.setCircularOrbit(entity, (float) Math.random() * 360f, r, days);
		}
	}
}
