/*
 * Runs on the fleet while the game is not paused until the fleet dies, putting it into a circular
 * orbit around the guarded entity whenever it is in the right system without one.
 */
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.campaign.CircularFleetOrbit;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * Keeps a fleet circling the entity it guards in its star system. Runs as a script on the fleet.
 */
public class RemnantAssignmentAI implements EveryFrameScript {

	public static final float GUARD_RANGE = 1000f;

	protected CampaignFleetAPI fleet;
	protected StarSystemAPI system;
	protected SectorEntityToken source;

	public RemnantAssignmentAI(CampaignFleetAPI fleet, StarSystemAPI system, SectorEntityToken source) {
		this.fleet = fleet;
		this.system = system;
		this.source = source;
	}

	public boolean isDone() {
		// Done once the fleet is no longer alive, which ends the script.
		return !fleet.isAlive();
	}

	public boolean runWhilePaused() {
		return false;
	}

	/**
	 * While the fleet is in the system and not already circling, it is set on an orbit about the
	 * source at the guard range.
	 */
	public void advance(float amount) {
		if (fleet.getContainingLocation() != system || source == null) return;
		// The focus is checked by identity: an orbit already around the source is left alone, so a
		// new one is built only when the orbit is missing or aimed elsewhere, not on every frame.
		if (fleet.getOrbit() == null || fleet.getOrbit().getFocus() != source) {
			// The radius is the guard range plus the source's radius: a source of radius 200 gives
			// 1200.
			fleet.setOrbit(new CircularFleetOrbit((CampaignFleet) fleet, source, GUARD_RANGE + source.getRadius()));
		}
	}
}
