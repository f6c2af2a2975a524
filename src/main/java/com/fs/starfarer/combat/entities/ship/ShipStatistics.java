/*
 * Groups five SampleHistory series for one ship. Each getter returns the field itself, so whatever
 * records and reads samples shares the same instances.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.SampleHistory;

/**
 * Recent samples of a ship's state, taken a few times a second, for the AI to read trends from:
 * flux level, flux, hard flux, flux taken from hits per second and hull damage per second.
 */
public class ShipStatistics {
	private SampleHistory fluxLevelHistory = new SampleHistory();
	private SampleHistory fluxHistory = new SampleHistory();
	private SampleHistory hardFluxHistory = new SampleHistory();
	private SampleHistory fluxDamageHistory = new SampleHistory();
	private SampleHistory hullDamageHistory = new SampleHistory();

	public SampleHistory getFluxLevelHistory() {
		return fluxLevelHistory;
	}

	public SampleHistory getFluxHistory() {
		return fluxHistory;
	}

	public SampleHistory getHardFluxHistory() {
		return hardFluxHistory;
	}

	public SampleHistory getFluxDamageHistory() {
		return fluxDamageHistory;
	}

	public SampleHistory getHullDamageHistory() {
		return hullDamageHistory;
	}
}
