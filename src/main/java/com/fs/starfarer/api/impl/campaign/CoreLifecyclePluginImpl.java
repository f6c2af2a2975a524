/*
 * Adds orbital junk around a market's primary entity in proportion to market size.
 */
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/**
 * The core's part in a colony's life.
 */
public class CoreLifecyclePluginImpl {

	/**
	 * A populated world is ringed by the junk of its traffic: pieces of orbital debris, more for a
	 * bigger market, orbiting its primary entity.
	 */
	public static void addJunk(MarketAPI market) {
		SectorEntityToken entity = market.getPrimaryEntity();
		// Without an entity or a location there is nowhere to place the junk, so nothing is added.
		if (entity == null || entity.getContainingLocation() == null) return;
		// Three pieces per size: size 5 gives 15.
		int num = market.getSize() * 3;
		float r = entity.getRadius();
		entity.getContainingLocation().addOrbitalJunk(entity, "orbital_junk", num, 4f, 10f,
				r + 100f, 100f, 10f, 20f, -10f, 10f);
	}
}
