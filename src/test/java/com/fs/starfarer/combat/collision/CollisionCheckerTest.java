/*
 * Exercises the engine's collision checker with ships and shots placed by hand, in a fresh battle
 * for each test. Ships rammed into each other exchange momentum and damage in one frame. Shots and
 * missiles hurt only enemies and are removed from play once they hit. getHandler tells, from two
 * collision classes and a flag, whether the pair collides at all. Fighters get no handler against
 * ships, so they pass over them while still pushing each other apart.
 */
package com.fs.starfarer.combat.collision;

import static org.junit.Assert.*;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class CollisionCheckerTest {

	private CombatEngine engine;

	@Before
	public void setUp() throws Exception {
		engine = TestShips.newBattle();
	}

	@Test
	public void shipsThatRamEachOtherBounceAndTakeDamage() {
		Ship a = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		// The ships start 50 units apart, overlapping, and a closes at 100, so a single frame
		// brings the collision.
		Ship b = TestShips.deploy("kestrel_Standard", 1, 50, 0, 180);
		a.getVelocity().set(100, 0);
		TestShips.run(1f / 60f);
		assertTrue(a.getVelocity().x < 100);
		assertTrue(b.getVelocity().x > 0);
		// Damage may land on the hull or the armour, so a drop in either counts.
		assertTrue(a.getHitpoints() < a.getMaxHitpoints() || a.getArmorGrid().getAverageArmorFraction() < 1f);
	}

	@Test
	public void shotHitsAnEnemyAndIsSpentButPassesItsOwnShip() {
		Ship shooter = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Ship target = TestShips.deploy("kestrel_Standard", 1, 300, 0, 180);
		Weapon gun = shooter.getWeaponGroup(0).getWeapons().get(0);
		ProjectileSpec spec = (ProjectileSpec) ((WeaponSpec) gun.getSpec()).getProjectileSpec();
		// The shot starts inside its own ship and travels at facing 0 toward the target at x =
		// 300, so it must pass its source first.
		engine.addObject(new BallisticProjectile(shooter, gun, spec, shooter.getLocation(), 0, null));
		// The baseline is taken before any frame runs.
		float armor = target.getArmorGrid().getAverageArmorFraction();
		TestShips.run(1f);
		assertTrue(target.getArmorGrid().getAverageArmorFraction() < armor);
		// The shooter's armour is untouched, which shows the shot passed its own ship.
		assertEquals(1f, shooter.getArmorGrid().getAverageArmorFraction(), 0);
		assertTrue(engine.getObjects().getList(BallisticProjectile.class).isEmpty());
	}

	@Test
	public void missileOnlyHurtsOnceArmedAndIsThenRemoved() {
		Ship shooter = TestShips.deploy("kestrel_Standard", 0, -2000, 0, 0);
		Ship target = TestShips.deploy("kestrel_Standard", 1, 0, 0, 180);
		Weapon rack = shooter.getWeaponGroup(1).getWeapons().get(0);
		MissileSpec spec = (MissileSpec) ((WeaponSpec) rack.getSpec()).getProjectileSpec();
		// Starts 20 units left of the target at 100 units a second with no AI, so it flies
		// straight into the target before it is armed.
		Missile unarmed = new Missile(shooter, rack, spec, new Vector2f(-20, 0), 0, new Vector2f(100, 0));
		unarmed.setAI(null);
		engine.addObject(unarmed);
		TestShips.run(0.1f);
		assertTrue(engine.isInPlay(unarmed));
		assertEquals(1f, target.getArmorGrid().getAverageArmorFraction(), 0);
		// Removed by hand, since a touch while unarmed leaves it in play.
		engine.removeObject(unarmed);

		Missile armed = new Missile(shooter, rack, spec, new Vector2f(-400, 0), 0, new Vector2f(400, 0));
		// Setting the flight time to the spec's arming time arms the missile from its first frame;
		// at 400 units a second from x = -400, it reaches the target within the 1.5 seconds run.
		armed.setFlightTime(spec.getArmingTime());
		armed.setAI(null);
		engine.addObject(armed);
		TestShips.run(1.5f);
		assertFalse(engine.isInPlay(armed));
		assertTrue(target.getArmorGrid().getAverageArmorFraction() < 1f);
	}

	@Test
	public void collisionRulesFollowFriendlyFire() {
		CollisionChecker checker = engine.getCollisionChecker();
		// With the flag true, a friendly-fire projectile has a handler against a ship and a
		// non-friendly-fire one has none.
		assertNotNull(checker.getHandler(CollisionClass.PROJECTILE_FF, CollisionClass.SHIP, true));
		assertNull(checker.getHandler(CollisionClass.PROJECTILE_NO_FF, CollisionClass.SHIP, true));
		// The lookup depends on the order of the classes: with the ship first and the flag false,
		// a handler is still found.
		assertNotNull(checker.getHandler(CollisionClass.SHIP, CollisionClass.PROJECTILE_NO_FF, false));
		assertNull(checker.getHandler(CollisionClass.FIGHTER, CollisionClass.SHIP, false));
	}

	@Test
	public void fightersKeepApartAndPassOverShips() {
		Ship ship = TestShips.deploy("kestrel_Standard", 1, 0, 0, 0);
		// Two side-0 fighters 5 units apart sit on top of a side-1 ship.
		Ship a = TestShips.deploy("gnat_Fighter", 0, 0, 0, 0);
		Ship b = TestShips.deploy("gnat_Fighter", 0, 5, 0, 0);
		assertEquals(CollisionClass.SHIP, ship.getCollisionClass());
		assertEquals(CollisionClass.FIGHTER, a.getCollisionClass());
		TestShips.run(1f / 60f);
		// After one frame the fighters have pushed apart along x, while the ship has neither moved
		// nor lost armour.
		assertTrue(a.getVelocity().x < 0 && b.getVelocity().x > 0);
		assertEquals(1f, ship.getArmorGrid().getAverageArmorFraction(), 0);
		assertEquals(0f, ship.getVelocity().length(), 0);
	}
}
