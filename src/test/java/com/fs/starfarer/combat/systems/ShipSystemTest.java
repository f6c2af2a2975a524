/*
 * Checks ship systems built from small JSON specs and run frame by frame: a reload system, a
 * shield system, a proximity arc, a strike launch, a drone launcher, and the charge controller
 * beneath them. Each spec is registered in the spec store before the system is created from its
 * id; the use helper then presses the system every sixtieth of a second, advancing the system
 * before the ship.
 */
package com.fs.starfarer.combat.systems;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.SystemSpec;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ShipSystemTest {

	private static ShipSystem system(Ship ship, String json) throws Exception {
		// The spec is parsed from lenient JSON, whose keys may be unquoted.
		SystemSpec spec = new SystemSpec(new JSONObject(json));
		// Registering first lets create find the spec by its id.
		SpecStore.addSpec(SystemSpec.class, spec.getId(), spec);
		return ShipSystem.create(ship, spec.getId());
	}

	private static void use(Ship ship, ShipSystem system, float seconds) {
		// 60 frames a second, so 0.25 s is 15 frames, each pressing the system as if its key were
		// held.
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			system.use();
			system.advance(1f / 60f);
			ship.advance(1f / 60f);
		}
	}

	@Test
	public void reloadRefillsTheWeaponsOfItsTypesAndCoolsDown() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		// Charge-up 0.5 s, active 1 s, charge-down 0.5 s, then a 5 s cooldown, costing 100 flux a
		// use and refilling missile weapons.
		ShipSystem reload = system(ship, "{id:test_reload, type:reload, chargeUp:0.5, active:1, chargeDown:0.5, cooldown:5, fluxPerUse:100, weaponTypes:[MISSILE]}");
		assertTrue(reload instanceof ReloadSystem);
		Weapon rack = ship.getWeaponGroup(1).getWeapons().get(0);
		rack.setAmmo(1);
		use(ship, reload, 0.25f);
		// A quarter second is still inside the charge-up, so no ammo yet.
		assertEquals(1, rack.getAmmo());
		use(ship, reload, 0.5f);
		assertTrue(reload.isActive());
		// By 0.75 s the system is active and the rack is full.
		assertEquals(rack.getMaxAmmo(), rack.getAmmo());
		// Flux is 100 within 1 percent plus one second of dissipation.
		assertEquals(100, ship.getFluxTracker().getCurrFlux(), 100 * 0.01f + ship.getFluxTracker().getDissipationRate());
		use(ship, reload, 2f);
		// After 2.75 s in all, past the 2 s of its three phases, the system is off and cooling
		// down, so it cannot start again.
		assertFalse(reload.isOn());
		assertTrue(reload.getCooldownRemaining() > 0);
		assertFalse(reload.canBeActivated());
	}

	@Test
	public void shieldSystemRaisesTheShieldAndEndsWhenItDrops() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		ShipSystem system = system(ship, "{id:test_shield, type:shield, active:10, toggle:true}");
		use(ship, system, 1f / 60f);
		// One frame of use and half a second of ship time raise the shield.
		ship.advance(0.5f);
		assertTrue(ship.isShieldOn());
		assertTrue(system.isActive());
		ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TOGGLE_SHIELD, null));
		// The ship advances first so the system sees the shield already dropped.
		ship.advance(1f / 60f);
		system.advance(1f / 60f);
		assertFalse(system.isActive());
	}

	@Test
	public void proximitySystemArcsToEnemiesInRangeOnly() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		// An enemy 400 away in range, another 5000 away, and an ally at -400.
		Ship near = TestShips.deploy("kestrel_Standard", 1, 400, 0, 0);
		TestShips.deploy("kestrel_Standard", 1, 5000, 0, 0);
		TestShips.deploy("kestrel_Standard", 0, -400, 0, 0);
		ShipSystem emp = system(ship, "{id:test_emp, type:proximity, weaponId:laser}");
		use(ship, emp, 1f / 60f);
		// Arcs are added through the engine's add queue, so they are flushed before counting.
		engine.executeAdds();
		// One arc only: the far enemy and the ally get none.
		assertEquals(1, engine.getObjects().getList(EmpArcEntity.class).size());
		float armor = near.getArmorGrid().getAverageArmorFraction();
		TestShips.run(1f / 60f);
		// The hit shows as armor or hull damage on the next engine step.
		assertTrue(near.getArmorGrid().getAverageArmorFraction() < armor || near.getHitpoints() < near.getMaxHitpoints());
	}

	@Test
	public void strikeSystemLaunchesItsWeaponsMissileAtTheTarget() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		// This hull's own system is used, not a test spec.
		Ship ship = TestShips.deploy("lance_skiff_Standard", 0, 0, 0, 0);
		// 2000 units up the y axis, so a missile aimed at it faces about 90 degrees.
		Ship target = TestShips.deploy("kestrel_Standard", 1, 0, 2000, 0);
		ship.setShipTarget(target);
		ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.USE_SYSTEM, null));
		// USE_SYSTEM takes effect as the engine runs; 1.2 s is enough for the launch.
		TestShips.run(1.2f);
		List<Missile> missiles = engine.getObjects().getList(Missile.class);
		assertEquals(1, missiles.size());
		assertSame(ship, missiles.get(0).getSource());
		assertEquals(90f, missiles.get(0).getFacing(), 5f);
	}

	@Test
	public void droneSystemLaunchesDronesUpToItsMaximum() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship ship = TestShips.deploy("bastion_Standard", 0, 0, 0, 0);
		DroneSystem drones = (DroneSystem) system(ship, "{id:test_drones, type:drones, droneVariant:gnat_Fighter, maxDrones:2}");
		use(ship, drones, 1f / 60f);
		engine.executeAdds();
		// One use spawns both drones allowed by maxDrones.
		assertEquals(2, drones.getDrones().size());
		Ship drone = drones.getDrones().get(0);
		assertTrue(drone.isDrone() && engine.isInPlay(drone));
		assertEquals(ship.getOwner(), drone.getOwner());
		drone.setHulk(true);
		// A hulked drone is dropped from the list on the system's next advance.
		drones.advance(1f / 60f);
		assertEquals(1, drones.getDrones().size());
	}

	@Test
	public void abortedChargeWithoutDischargeTellsItsListener() {
		// An array so the anonymous listener can count its calls.
		final int[] calls = new int[1];
		ChargeController c = new ChargeController(new ChargeController.ChargeListener() {
			public float getEnergy() { return 100; }
			public void deductEnergy(float amount, boolean unit) {}
			public void idleToChargingUp() {}
			public void chargingDownToUp() {}
			public void chargingUpToActive() {}
			public void activeToChargingDown() {}
			public void chargingUpToDown() {}
			public void chargingDownToIdle() {}
			public void chargingUpToIdle() { calls[0]++; }
		});
		c.setActivationMode(ChargeController.ActivationMode.TOGGLE);
		c.setChargeUpTime(2);
		c.setAutoDischarge(false);
		// Toggled on, then halfway into a 2 s charge-up with auto discharge off.
		c.advance(true, 1);
		// Deactivating mid charge-up goes straight to idle, calls chargingUpToIdle once and resets
		// the charge fraction to 0.
		c.deactivate();
		assertEquals(ChargeController.ChargeState.IDLE, c.getState());
		assertEquals(1, calls[0]);
		assertEquals(0, c.getChargeUpFraction(), 0);
	}
}
