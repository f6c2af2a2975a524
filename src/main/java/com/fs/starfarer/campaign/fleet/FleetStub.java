/*
 * Holds only the location a fleet is kept in, set and read through its two accessors, with no
 * ships or other state.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.util.DoNotObfuscate;

/**
 * A fleet kept in a location only as a note, without its ships on the map.
 */
public class FleetStub implements FleetStubAPI, DoNotObfuscate {

	private LocationAPI containingLocation;

	public LocationAPI getContainingLocation() {
		return containingLocation;
	}

	public void setContainingLocation(LocationAPI location) {
		this.containingLocation = location;
	}
}
