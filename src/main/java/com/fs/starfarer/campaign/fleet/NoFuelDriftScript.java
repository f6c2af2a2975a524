/*
 * Each unpaused frame, caps the player fleet's fleet-wide max burn at DRIFT_BURN while the fleet
 * is in hyperspace with no fuel, and lifts the cap otherwise.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.util.DoNotObfuscate;

/**
 * A player fleet with no fuel left in hyperspace can only drift: its burn level is held at
 * DRIFT_BURN until it has fuel again or leaves hyperspace.
 */
public class NoFuelDriftScript implements EveryFrameScript, DoNotObfuscate {

	public static final float DRIFT_BURN = 1f;
	public static final String MOD_ID = "no_fuel_drift";

	public boolean isDone() {
		return false;
	}

	public boolean runWhilePaused() {
		return false;
	}

	public void advance(float amount) {
		CampaignFleet fleet = CampaignEngine.getInstance().getPlayerFleet();
		if (fleet == null) return;
		// Removed first on every frame, so the cap disappears as soon as fuel returns or the fleet
		// leaves hyperspace.
		fleet.getStats().getFleetwideMaxBurn().unmodifyFlat(MOD_ID);
		if (!fleet.isInHyperspace() || fleet.getCargo().getFuel() > 0) return;
		float burn = fleet.getMaxBurn();
		// A flat offset down to DRIFT_BURN: a max burn of 9 gets -8, and a burn already at 1 or
		// below is left alone.
		if (burn > DRIFT_BURN) fleet.getStats().getFleetwideMaxBurn().modifyFlat(MOD_ID, DRIFT_BURN - burn);
	}
}
