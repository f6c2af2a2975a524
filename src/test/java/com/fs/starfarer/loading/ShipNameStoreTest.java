/*
 * Checks ShipNameStore: a ship gets the given prefix plus a name from the default list in
 * ship_names.json, and a fighter wing is named after its hull.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;

import org.junit.Test;

public class ShipNameStoreTest {
	
	@Test
	public void shipsDrawNamesAndWingsAreNamedForTheirHull() throws Exception {
		SpecStore.loadAll(null);
		String name = ShipNameStore.getFleetMemberName(new FleetMember(0, "kestrel_Standard", FleetMemberType.SHIP), "ISS");
		// substring(4) drops the ISS prefix and its space, and the rest must appear, in quotes, in
		// the default name array; the full name serves as the failure message.
		assertTrue(name, LoadingUtils.loadMergedJson("data/strings/ship_names.json").getJSONArray("default").toString().contains("\"" + name.substring(4) + "\""));
		// The wing's name takes no prefix.
		assertEquals("Gnat Fighter Wing", ShipNameStore.getFleetMemberName(new FleetMember(0, "gnat_wing", FleetMemberType.FIGHTER_WING), "ISS"));
	}
}
