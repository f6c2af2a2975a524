/*
 * Checks that DummyCargo's weapon list follows the weapon registry as it changes. A spec
 * registered with the SYSTEM AI hint is left out, any other new spec appears, and the count stays
 * at 1000 after a removal.
 */
package com.fs.starfarer.coreui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.loading.SpecStore;

public class DummyCargoTest {

	/**
	 * Both test specs are removed after every test, so later tests see the registry without them.
	 */
	@After
	public void tearDown() {
		SpecStore.removeSpec(BaseWeaponSpec.class, "test_gun");
		SpecStore.removeSpec(BaseWeaponSpec.class, "test_system");
	}

	@Test
	public void offersEveryWeaponButSystemOnesAndNeverRunsOut() {
		DummyCargo cargo = new DummyCargo();
		// The size is read first so the test holds whatever weapons are already registered.
		int before = cargo.getWeapons().size();
		WeaponSpec system = new WeaponSpec("test_system");
		system.getAIHints().add(WeaponAPI.AIHints.SYSTEM);
		WeaponSpecRegistry.registerWeaponSpec("test_system", system);
		assertEquals(before, cargo.getWeapons().size());
		WeaponSpecRegistry.registerWeaponSpec("test_gun", new WeaponSpec("test_gun"));
		assertEquals(before + 1, cargo.getWeapons().size());
		// Taking 50 away still leaves the 1000 the cargo reports for this weapon.
		cargo.removeWeapons("test_gun", 50);
		assertEquals(1000, cargo.getNumWeapons("test_gun"));
	}
}
