/*
 * Checks a lone kestrel's own physics: engines, venting, shields, armour and hulking. command
 * gives the ship the same command before each 1/60-second step and advances only this ship, not
 * the engine. Damage goes straight through applyDamage or applyDamageInner with a DamageImpl, and
 * the returned DamageResult splits it into shield, armour and hull parts.
 */
package com.fs.starfarer.combat.entities;

import static org.junit.Assert.*;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class ShipTest {

	private Ship ship;

	@Before
	public void setUp() throws Exception {
		TestShips.newBattle();
		ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
	}

	private void command(Ship.ShipCommandType type, Object target, float seconds) {
		// The frame count is rounded, so seconds of 1/60 gives exactly one frame.
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			ship.giveCommand(new Ship.ShipCommand(type, target));
			ship.advance(1f / 60f);
		}
	}

	@Test
	public void acceleratesAndTurnsWithinItsEngineStats() {
		float accel = ship.getStats().getAcceleration().getModifiedValue();
		command(Ship.ShipCommandType.ACCELERATE, null, 0.5f);
		// From rest, half a second at full acceleration gives about accel * 0.5 along x, since the
		// ship faces 0.
		assertEquals(accel * 0.5f, ship.getVelocity().x, 1f);
		command(Ship.ShipCommandType.ACCELERATE, null, 10f);
		// Ten more seconds reach the speed cap.
		assertEquals(ship.getMaxSpeed(), ship.getVelocity().length(), 0.5f);

		command(Ship.ShipCommandType.TURN_LEFT, null, 1f);
		// Turning left raises the facing from 0, so after one second it lies between 0 and 180,
		// and the turn rate stays within the engine's maximum.
		assertTrue(ship.getFacing() > 0 && ship.getFacing() < 180);
		assertTrue(ship.getAngularVelocity() <= ship.getEngineController().getMaxTurnRate() + 0.01f);
	}

	@Test
	public void ventingDumpsFluxAtTwiceTheDissipationRate() {
		ship.increaseFlux(600, false, true, false);
		command(Ship.ShipCommandType.VENT_FLUX, null, 1f / 60f);
		assertTrue(ship.getFluxTracker().isVenting());
		command(Ship.ShipCommandType.TOGGLE_SHIELD, null, 1f / 60f);
		// Toggling while venting leaves the shield off.
		assertFalse(ship.isShieldOn());
		// Two frames have already run, so this brings the total to one second; venting at twice
		// the dissipation rate leaves about 600 - 2 * diss flux.
		ship.advance(1f - 2f / 60f);
		float diss = ship.getFluxTracker().getDissipationRate();
		assertEquals(600 - 2 * diss, ship.getFluxTracker().getCurrFlux(), 2f);
		ship.advance(10f);
		assertFalse(ship.getFluxTracker().isOverloadedOrVenting());
		// Ten more seconds end the vent with all flux gone.
		assertEquals(0, ship.getFluxTracker().getCurrFlux(), 0.01f);
	}

	@Test
	public void shieldTurnsHitsIntoHardFluxUntilItOverloads() {
		// The toggle carries a point ahead of the ship on +x, and one second lets the shield
		// unfold fully.
		command(Ship.ShipCommandType.TOGGLE_SHIELD, new Vector2f(100, 0), 1f / 60f);
		ship.advance(1f);
		assertEquals(1f, ship.getShield().getUnfoldFraction(), 0.01f);
		// The hit point lies on the +x axis at the shield's radius.
		Vector2f front = new Vector2f(ship.getShield().getRadius(), 0);
		DamageResult result = ship.applyDamage(front, new DamageImpl(100, false, DamageType.KINETIC), true, 0, null);
		// The expected shield flux counts the 100 kinetic damage as 200, times the shield's flux
		// per point of damage; nothing reaches the armour or the hull.
		float flux = 200 * ship.getShield().getFluxPerPointOfDamage();
		assertEquals(flux, result.getShieldDamage(), 0.01f);
		assertEquals(0, result.getHullDamage() + result.getArmorDamage(), 0);
		assertEquals(flux, ship.getFluxTracker().getHardFlux(), 0.01f);
		ship.advance(1f);
		// Hard flux stays the same after another second with the shield up.
		assertEquals(flux, ship.getFluxTracker().getHardFlux(), 0.01f);

		// A hit far beyond capacity overloads the ship, and by the next frame the shield is down.
		ship.applyDamage(front, new DamageImpl(100000, false, DamageType.ENERGY), true, 0, null);
		assertTrue(ship.getFluxTracker().isOverloaded());
		ship.advance(1f / 60f);
		assertFalse(ship.isShieldOn());
	}

	@Test
	public void armourTakesHitsUntilItIsWornThroughToTheHull() {
		// The hit point is on the ship's side at its collision radius, and the armour cell under
		// it is tracked.
		Vector2f side = new Vector2f(0, ship.getCollisionRadius());
		float hull = ship.getHitpoints();
		DamageResult first = ship.applyDamage(side, new DamageImpl(100, false, DamageType.HIGH_EXPLOSIVE), false, 0, null);
		assertTrue(first.getArmorDamage() > 0);
		assertEquals(hull, ship.getHitpoints(), 0);
		int[] cell = ship.getArmorGrid().getCellAtLocation(side);
		assertTrue(ship.getArmorGrid().getArmorFraction(cell[0], cell[1]) < 1f);
		// Twenty more hits wear that cell to zero, and the excess then reaches the hull.
		for (int i = 0; i < 20; i++) {
			ship.applyDamage(side, new DamageImpl(100, false, DamageType.HIGH_EXPLOSIVE), false, 0, null);
		}
		assertEquals(0, ship.getArmorGrid().getArmorFraction(cell[0], cell[1]), 0);
		assertTrue(ship.getHitpoints() < hull);
		// fragmentation is weak against armour, not against the hull
		hull = ship.getHitpoints();
		// With the cell empty, 100 fragmentation damage takes exactly 100 hitpoints.
		ship.applyDamageInner(side, new DamageImpl(100, false, DamageType.FRAGMENTATION), false, true, 0, null);
		assertEquals(hull - 100, ship.getHitpoints(), 0.01f);
	}

	@Test
	public void destroyedShipIsANeutralHulkThatBreaksDown() {
		// A hit of a million energy damage destroys the ship.
		ship.applyDamageInner(ship.getLocation(), new DamageImpl(1e6f, false, DamageType.ENERGY), false, true, 0, null);
		assertTrue(ship.isHulk());
		assertEquals(Ship.NEUTRAL_OWNER, ship.getOwner());
		assertEquals(0, ship.getOriginalOwner());
		// A hulk keeps max hitpoints times HULK_HITPOINTS_FRACTION, unchanged one frame later.
		float left = ship.getMaxHitpoints() * Ship.HULK_HITPOINTS_FRACTION;
		assertEquals(left, ship.getHitpoints(), 0.01f);
		ship.advance(1f / 60f);
		assertEquals(left, ship.getHitpoints(), 0.01f);
		// After eleven more seconds the hulk begins losing hitpoints.
		ship.advance(11f);
		assertTrue(ship.getHitpoints() < left);
	}
}
