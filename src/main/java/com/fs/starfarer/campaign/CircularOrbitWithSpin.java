/*
 * Adds a steady spin of the entity on top of the normal circular orbit step.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * A circular orbit that also turns its entity at a rate drawn once between minSpin and maxSpin
 * degrees per campaign day.
 */
public class CircularOrbitWithSpin extends CircularOrbit {

	private float spin;

	public CircularOrbitWithSpin(SectorEntityToken entity, SectorEntityToken focus, float radius, float angle, float minSpin, float maxSpin) {
		super(entity, focus, radius, angle);
		// Drawn once and uniformly, so each orbit keeps a fixed rate between the two bounds.
		spin = minSpin + (float) Math.random() * (maxSpin - minSpin);
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		if (entity != null && amount != 0f) {
			// Adds to the current facing, so the spin builds up over time and does not depend on
			// the orbit angle.
			entity.setFacing(entity.getFacing() + spin * CampaignEngine.getInstance().getClock().convertToDays(amount));
		}
	}
}
