/*
 * Runs BasicShipAI on ships placed in fresh battles and checks its choices: closing on an enemy,
 * venting flux, using a ship system and phasing. Each case builds its own battle through
 * TestShips, so ships from one case never meet another's.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.junit.Test;

public class BasicShipAITest {

	@Test
	public void closesOnTheNearestEnemy() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		// The enemy starts 3000 units away; five seconds of AI control must pick it as target and
		// cut the distance below 2500.
		Ship enemy = TestShips.deploy("kestrel_Standard", 1, 0, 3000, 270);
		ship.setShipAI(new BasicShipAI(ship));
		TestShips.run(5f);
		assertSame(enemy, ship.getShipTarget());
		assertTrue(Utils.getDistance(ship.getLocation(), enemy.getLocation()) < 2500f);
	}

	@Test
	public void ventsHighFluxOnlyWithNoEnemyNear() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		ship.setShipAI(new BasicShipAI(ship));
		// Ninety percent of max flux; the 1.5 seconds give the AI time to decide to vent.
		ship.increaseFlux(ship.getMaxFlux() * 0.9f, false, true, false);
		TestShips.run(1.5f);
		assertTrue(ship.getFluxTracker().isVenting());

		// The same flux level, but with an enemy 500 units away, where the AI must not vent.
		TestShips.newBattle();
		ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		TestShips.deploy("kestrel_Standard", 1, 500, 0, 180);
		ship.setShipAI(new BasicShipAI(ship));
		ship.increaseFlux(ship.getMaxFlux() * 0.9f, false, true, false);
		TestShips.run(1.5f);
		assertFalse(ship.getFluxTracker().isVenting());
	}

	@Test
	public void systemAIUsesEachKindOfSystem() throws Exception {
		// Each variant gets its own battle with an enemy 250 units off; a system that is on or
		// cooling down shows the AI used it, and the variant name labels a failure.
		for (String variant : new String[] {"bastion_Standard", "ward_skiff_Standard", "drone_tender_Standard", "arc_skiff_Standard"}) {
			TestShips.newBattle();
			Ship ship = TestShips.deploy(variant, 0, 0, 0, 0);
			TestShips.deploy("kestrel_Standard", 1, 250, 0, 180);
			ship.setShipAI(new BasicShipAI(ship));
			TestShips.run(3f);
			assertTrue(variant, ship.getSystem().getCooldownRemaining() > 0 || ship.getSystem().isOn());
		}
	}

	@Test
	public void phaseHullWithoutADefenceCloaksWithItsSystem() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("phase_skiff_Standard", 0, 0, 0, 0);
		TestShips.deploy("kestrel_Standard", 1, 600, 0, 180);
		ship.setShipAI(new BasicShipAI(ship));
		// The hull has no phase cloak of its own, so any phasing comes from its ship system.
		assertNull(ship.getPhaseCloak());
		boolean phased = false;
		// Checks once a second for up to thirty seconds and stops at the first phased check.
		for (int i = 0; i < 30 && !phased; i++) {
			TestShips.run(1f);
			phased = ship.isPhased();
		}
		assertTrue(phased);
	}
}
