/*
 * Builds ships from variants with ShipFactory. The shipped bastion variant comes out named and at
 * full hitpoints, with its modules, weapon groups, engines and shield. A variant that names a
 * weapon id with no spec makes the factory throw a RuntimeException.
 */
package com.fs.starfarer.loading.specs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.SpecStore;

import org.json.JSONObject;
import org.junit.Test;

public class ShipFactoryTest {
	
	@Test
	public void createsAFittedNamedShip() throws Exception {
		SpecStore.loadAll(null);
		// All five other arguments are null, and the factory is still expected to give a complete
		// ship.
		Ship ship = ShipFactory.createShip(HullVariantIndex.getHullVariant("bastion_Standard"), null, null, null, null, null);
		// The name is the ISS prefix followed by a generated name.
		assertTrue(ship.getName().startsWith("ISS "));
		assertEquals(4000f, ship.getMaxHitpoints(), 0.001f);
		// A new ship starts with hitpoints equal to its maximum of 4000.
		assertEquals(ship.getMaxHitpoints(), ship.getHitpoints(), 0.001f);
		assertEquals(3, ship.getModules().size());
		assertEquals(3, ship.getGroups().size());
		assertEquals(2, ship.getEngineLocations().size());
		assertNotNull(ship.getShield());
	}

	@Test
	public void variantWithAnUnknownWeaponCannotBeBuilt() throws Exception {
		SpecStore.loadAll(null);
		// Slot WS1 of the kestrel hull is given no_such_gun, which no loaded spec defines.
		HullVariantSpec variant = new HullVariantSpec(new JSONObject(
				"{variantId:bad_Standard, hullId:kestrel, weaponGroups:[{mode:LINKED, weapons:{WS1:no_such_gun}}]}"));
		try {
			ShipFactory.createShip(variant, null, null, null, null, null);
			fail();
		} catch (RuntimeException e) {
			// The error message must begin with Could not instantiate weapon.
			assertTrue(e.getMessage().startsWith("Could not instantiate weapon"));
		}
	}
}
