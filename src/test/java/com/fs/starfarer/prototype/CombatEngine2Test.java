/*
 * Runs the prototype CombatEngine2 with two ships to check beam combat. Unshielded hits wear down
 * armour until the target is removed, and a raised shield facing the beam moves the damage onto
 * energy. The beam end is held inside the weapon arc, and shield upkeep drains energy until too
 * little is left to keep the shield up. The helper ship builds and registers a ship, and fire
 * gives a FIRE command and then advances the whole engine.
 */
package com.fs.starfarer.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.prototype.entities.Beam;
import com.fs.starfarer.prototype.entities.Ship;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class CombatEngine2Test {

	/**
	 * Each test gets a new engine, since JUnit creates a new test instance for every test method.
	 */
	private CombatEngine2 engine = new CombatEngine2();

	private Ship ship(int owner, float x, float y, float facing) {
		Ship ship = new Ship(engine);
		ship.setOwner(owner);
		ship.getLocation().set(x, y);
		ship.setFacing(facing);
		engine.addEntity(ship);
		return ship;
	}

	/**
	 * The command is given before advance, so the ship acts on it during that step.
	 */
	private void fire(Ship ship, Vector2f at, float dt) {
		ship.giveCommand(new Ship.Command(Ship.CommandType.FIRE, at));
		engine.advance(dt);
	}

	@Test
	public void aBeamHitsTheHullUntilTheTargetDiesAndIsRemoved() {
		// The shooter is at the origin facing 90 and the target 200 units up the y axis, so the
		// beam runs straight up to it.
		Ship shooter = ship(0, 0, 0, 90);
		Ship target = ship(1, 0, 200, 0);
		fire(shooter, new Vector2f(0, 200), 0.5f);
		// Half a second of beam takes 50 off the target's 200 armour.
		assertEquals(200f - 50f, target.getArmor(), 0.01f);
		// Armour falls by 100 per second: after 1.5 s, 50 is left and the target remains; the
		// fourth step, ending at 2 s, removes it.
		for (int i = 0; i < 2; i++) fire(shooter, new Vector2f(0, 200), 0.5f);
		assertTrue(engine.getEntities().contains(target));
		fire(shooter, new Vector2f(0, 200), 0.5f);
		assertFalse(engine.getEntities().contains(target));
	}

	@Test
	public void aRaisedShieldFacingTheBeamTakesTheDamageFromEnergy() {
		Ship shooter = ship(0, 0, 0, 90);
		// The target faces 270, back toward the shooter, and raises its shield; with regen at 0,
		// energy changes only through upkeep and hits.
		Ship target = ship(1, 0, 200, 270);
		target.setEnergyRegen(0);
		target.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, new Vector2f(0, 0)));
		fire(shooter, new Vector2f(0, 200), 0.5f);
		// Armour stays at 200 because the shield took the beam.
		assertEquals(200f, target.getArmor(), 0);
		// half a second of upkeep and of beam damage
		assertEquals(500f - 25f - 50f, target.getEnergy(), 0.01f);
	}

	@Test
	public void theBeamIsHeldInsideTheWeaponArc() {
		// Coverage 90 allows 45 degrees either side of the 90 facing. The point at angle 0 lies
		// outside that, so the beam end is held at the nearer edge, 45.
		Ship shooter = ship(0, 0, 0, 90);
		shooter.setWeaponCoverage(90);
		fire(shooter, new Vector2f(100, 0), 0.1f);
		Vector2f end = engine.getEntities().getList(Beam.class).get(0).getEnd();
		assertEquals(45f, Utils.getAngle(new Vector2f(0, 0), end), 0.01f);
	}

	@Test
	public void shieldUpkeepAndFiringDrainEnergyAndLowEnergyDropsTheShield() {
		Ship ship = ship(0, 0, 0, 90);
		ship.setEnergyRegen(0);
		ship.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, new Vector2f(0, 100)));
		// ship.advance is called directly for one second, without the engine.
		ship.advance(1f);
		assertTrue(ship.getShield().isOn());
		// With regen at 0, energy after one second is the starting 500 less one second of upkeep.
		assertEquals(500f - ship.getShield().getUpkeep(), ship.getEnergy(), 0.01f);
		// 10 energy is too little, so a new raise command leaves the shield off after a short
		// step.
		ship.setEnergy(10f);
		ship.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, new Vector2f(0, 100)));
		ship.advance(0.01f);
		assertFalse(ship.getShield().isOn());
	}
}
