/*
 * Checks how mounted weapons fire in a live test battle: ballistic bursts with flux, spread and
 * cooldown, missile ammo and arming, missile contrails after the missile is gone, and a beam that
 * stops at its target. Each test gets a fresh battle from setUp; the helpers either send FIRE
 * commands frame by frame or switch a group to autofire against a freshly deployed enemy.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class ShipWeaponTest {

	/**
	 * The battle each test runs in, rebuilt before every test.
	 */
	private CombatEngine engine;

	@Before
	public void setUp() throws Exception {
		engine = TestShips.newBattle();
	}

	/** The first group fires at the point, as FIRE commands fire it. */
	private static void fire(Ship ship, Vector2f at, float seconds) {
		// One FIRE command and one engine step per sixtieth of a second, so 0.15 s is 9 frames;
		// the command is given again every frame.
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.FIRE, at));
			CombatEngine.getInstance().advance(1f / 60f, null);
		}
	}

	/** The group, on autofire, fires at an enemy ahead until it is switched off again. */
	private static void fireAtWill(Ship ship, int group, float seconds) {
		// A side-1 kestrel 800 units along x and facing back toward the origin, ahead of a ship at
		// the origin facing 0; each call deploys another one.
		TestShips.deploy("kestrel_Standard", 1, 800, 0, 180);
		ship.getWeaponGroup(group).toggleOn();
		TestShips.run(seconds);
		ship.getWeaponGroup(group).toggleOff();
	}

	@Test
	public void burstOfShotsCostsFluxThenCoolsDown() {
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Weapon gun = ship.getWeaponGroup(0).getWeapons().get(0);
		fire(ship, new Vector2f(500, 0), 0.15f);
		int burst = gun.getSpec().getBurstSize();
		// Every shot of the burst is in play after 0.15 s.
		assertEquals(burst, engine.getObjects().getList(BallisticProjectile.class).size());
		assertTrue(gun.getCooldownRemaining() > 0);
		float spent = burst * gun.getFluxCostToFire();
		// Flux is above zero but may be below the burst's full cost, since dissipation runs during
		// the same frames.
		assertTrue(ship.getFluxTracker().getCurrFlux() > 0 && ship.getFluxTracker().getCurrFlux() <= spent);
		assertTrue(gun.getCurrSpread() > 0);
	}

	@Test
	public void missilesUseUpAmmoAndArmBeforeTheyHit() {
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Weapon rack = ship.getWeaponGroup(1).getWeapons().get(0);
		int ammo = rack.getAmmo();
		// 0.05 s of autofire, 3 frames, fires exactly one burst from the rack.
		fireAtWill(ship, 1, 0.05f);
		assertEquals(ammo - rack.getSpec().getBurstSize(), rack.getAmmo());
		Missile missile = engine.getObjects().getList(Missile.class).get(0);
		assertFalse(missile.isArmed());
		// Running the projectile spec's arming time plus a margin arms the missile.
		TestShips.run(((MissileSpec) ((WeaponSpec) rack.getSpec()).getProjectileSpec()).getArmingTime() + 0.1f);
		assertTrue(missile.isArmed());
	}

	@Test
	public void missileTrailFadesAwayOnceTheMissileIsGone() {
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		fireAtWill(ship, 1, 0.05f);
		Missile missile = engine.getObjects().getList(Missile.class).get(0);
		// The missile's first engine nozzle, used as the key of its contrail.
		Object nozzle = missile.getEngineController().getEngines().get(0);
		TestShips.run(0.5f);
		assertTrue(engine.getContrailEngine().hasTrail(nozzle));
		engine.removeObject(missile);
		// The trail outlives the missile but is gone after TRAIL_DURATION more seconds.
		TestShips.run(Missile.TRAIL_DURATION);
		assertFalse(engine.getContrailEngine().hasTrail(nozzle));
	}

	@Test
	public void beamIsCutAtItsTargetAndBurnsItInTicks() {
		Ship ship = TestShips.deploy("bastion_Standard", 0, 0, 0, 0);
		Ship target = TestShips.deploy("kestrel_Standard", 1, 300, 0, 180);
		CombatWeapon laser = (CombatWeapon) ship.getWeaponGroup(0).getWeapons().get(0);
		float before = target.getArmorGrid().getAverageArmorFraction();
		fire(ship, new Vector2f(target.getLocation()), 1f);
		BeamWeaponRay beam = engine.getObjects().getList(BeamWeaponRay.class).get(0);
		assertTrue(laser.isFiring());
		// The beam's end stops short of the target's center, 300 away, yet lies beyond 200, so it
		// ends on the target's hull rather than running through.
		assertTrue(beam.getTo().x < target.getLocation().x && beam.getTo().x > 200);
		assertTrue(target.getArmorGrid().getAverageArmorFraction() < before);
		// With the group off and 2 s run, the beam weapon stops and its ray leaves the engine.
		ship.getWeaponGroup(0).toggleOff();
		TestShips.run(2f);
		assertFalse(laser.isFiring());
		assertTrue(engine.getObjects().getList(BeamWeaponRay.class).isEmpty());
	}
}
