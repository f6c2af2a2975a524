/*
 * setEntity attaches the entity the orbit governs, getFocus returns the token it is relative to,
 * and advance is fed elapsed time.
 */
package com.fs.starfarer.api.campaign;

public interface OrbitAPI {
	void setEntity(SectorEntityToken entity);
	SectorEntityToken getFocus();
	void advance(float amount);
	float getOrbitalPeriod();
}
