/*
 * Checks a carrier's launch bay in a live test battle: a bay added to a deployed carrier launches
 * its wing as the engine runs, drops fighters that become hulks, and pulls a landing fighter in
 * over a fixed landing time before removing it from play.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import static org.junit.Assert.*;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class LaunchBayTest {

	@Test
	public void bayLaunchesItsWholeWingWhichDropsItsLosses() throws Exception {
		TestShips.newBattle();
		Ship carrier = TestShips.deploy("bastion_Standard", 0, 0, 0, 0);
		FighterWingSpec spec = carrier.getVariant().getWing(0);
		// A small launch-bay hardpoint whose named launch position sits 20 units out along the
		// slot's x axis.
		WeaponSlot slot = new WeaponSlot("bay", WeaponAPI.WeaponType.LAUNCH_BAY, WeaponAPI.WeaponSize.SMALL,
				WeaponSlot.MountType.HARDPOINT, new Vector2f(), new NamedPosition("p", new Vector2f(20, 0)), 0, 30);
		LaunchBay bay = new LaunchBay(spec, slot, carrier);
		carrier.addLaunchBay(bay);
		// A tenth of a second of battle is enough for the whole wing to launch, owned by the
		// carrier's side 0.
		TestShips.run(0.1f);
		assertEquals(spec.getNumFighters(), bay.getWing().getMembers().size());
		Ship fighter = bay.getWing().getMembers().get(0);
		assertEquals(0, fighter.getOwner());
		assertSame(carrier, bay.getWing().getSourceShip());

		fighter.setHulk(true);
		// Hulked members leave the wing on the next engine step, so the count drops by exactly
		// one.
		TestShips.run(0.1f);
		assertEquals(spec.getNumFighters() - 1, bay.getWing().getMembers().size());
	}

	@Test
	public void landingFighterIsDrawnIntoItsBayAndLeavesTheBattle() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship carrier = TestShips.deploy("bastion_Standard", 0, 0, 0, 0);
		WeaponSlot slot = new WeaponSlot("bay", WeaponAPI.WeaponType.LAUNCH_BAY, WeaponAPI.WeaponSize.SMALL,
				WeaponSlot.MountType.HARDPOINT, new Vector2f(), new NamedPosition("p", new Vector2f(20, 0)), 0, 30);
		LaunchBay bay = new LaunchBay(carrier.getVariant().getWing(0), slot, carrier);
		carrier.addLaunchBay(bay);
		// The carrier moves, so the landing fighter has to follow a moving bay.
		carrier.getVelocity().set(50, 0);
		TestShips.run(0.1f);
		Ship fighter = bay.getWing().getMembers().get(0);
		// The fighter starts 60 units from the bay.
		fighter.getLocation().set(bay.getLocation().x, bay.getLocation().y + 60);
		bay.land(fighter);
		TestShips.run(LaunchBay.LANDING_TIME / 2);
		float dist = Utils.getDistance(fighter.getLocation(), bay.getLocation());
		// Halfway through the landing it has closed in from 60 but is not yet down.
		assertTrue(dist > 10 && dist < 50);
		// Running past the full landing time removes it from the engine and from its wing.
		TestShips.run(LaunchBay.LANDING_TIME / 2 + 0.1f);
		assertFalse(engine.isInPlay(fighter));
		assertFalse(bay.getWing().getMembers().contains(fighter));
	}
}
