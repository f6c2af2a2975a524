/*
 * Builds campaign fleets from FleetCreationSpec data for the independent faction and checks them.
 * The shipped patrol spec must stay within its bounds on ship count and fleet points. Fuel loaded
 * for a given range is limited by the fuel tanks, not by the cargo hold.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

import org.json.JSONObject;
import org.junit.Test;

public class FleetCreationSpecTest {
	
	@Test
	public void buildsAFleetWithinItsRanges() throws Exception {
		SpecStore.loadAll(null);
		FleetCreationSpec spec = SpecStore.getSpec(FleetCreationSpec.class, "patrol");
		CampaignFleet fleet = FleetCreationSpec.createFleetFromSpec(spec, new Faction("independent"));
		assertEquals("Patrol", fleet.getName());
		// One to four ships are expected. Fleet points used may exceed 20 by at most 2, and a
		// fleet of one ship is exempt.
		assertTrue(fleet.getMembers().size() >= 1 && fleet.getMembers().size() <= 4);
		assertTrue(fleet.getFleetData().getFleetPointsUsed() <= 20 + 2 || fleet.getMembers().size() == 1);
	}
	
	@Test
	public void fuelIsCappedByTheFuelTanksNotTheHold() throws Exception {
		SpecStore.loadAll(null);
		// one kestrel: 30 cargo, 60 fuel, 1 fuel per light year; 40 light years' worth fits its tanks
		FleetCreationSpec spec = FleetCreationSpec.createFromJSON("test", new JSONObject("{displayName:T, maxFleetPoints:5,"
				+ " daysWorthOfSupplies:[1,1], lyWorthOfFuel:[40,40], extraCrewPercent:[0,0], marinesPercent:[0,0],"
				+ " ships:{kestrel_Standard:[1,1]}}"));
		// 40 light years at 1 fuel per light year is 40 fuel. That is checked against the tanks,
		// so more fuel than the hold's capacity is carried.
		CampaignFleet fleet = FleetCreationSpec.createFleetFromSpec(spec, new Faction("independent"));
		assertEquals(40f, fleet.getCargo().getFuel(), 0.001f);
	}
}
