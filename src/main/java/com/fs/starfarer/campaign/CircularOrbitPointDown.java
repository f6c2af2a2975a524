/*
 * Runs the normal orbit step, then turns the entity to face back toward its focus.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * A circular orbit that keeps its entity facing the focus.
 */
public class CircularOrbitPointDown extends CircularOrbit {

	public CircularOrbitPointDown(SectorEntityToken entity, SectorEntityToken focus, float radius) {
		super(entity, focus, radius);
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// The focus lies opposite the orbit angle as seen from the entity, so adding 180 degrees
		// points the entity at it.
		if (entity != null) entity.setFacing(currAngle + 180f);
	}
}
