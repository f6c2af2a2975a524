/*
 * Sets out what a ship's AI must provide: per-frame advance, the ShipwideAIFlags its parts use to
 * signal each other, holds on firing, and whether it needs a refit.
 */
package com.fs.starfarer.api.combat;

/**
 * What drives a ship in battle: the ship advances it once a frame while it is alive and not under
 * manual control.
 */
public interface ShipAIPlugin {

	void advance(float amount);

	ShipwideAIFlags getAIFlags();

	/** Holds the AI's fire for the given seconds. */
	void setDoNotFireDelay(float amount);

	/** Re-evaluates the situation now rather than at the next interval. */
	void forceCircumstanceEvaluation();

	boolean needsRefit();

	ShipAIConfig getConfig();
}
