/*
 * Shared setup for the combat tests. newBattle loads settings and specs once per JVM, then
 * replaces the engine singleton with a fresh one on a bounded map with empty fleets for sides 0
 * and 1. deploy builds a ship from a variant and puts it straight into play, and run steps the
 * engine at sixty frames a second. Both need newBattle to have run first.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * Loads the game's data once and puts ships built from it into a fresh battle, as the game does.
 */
public class TestShips {

	/**
	 * Set after the first load, so later newBattle calls skip loading and only reset the engine.
	 */
	private static boolean loaded = false;

	/** The data, and an empty battle between sides 0 and 1. */
	public static CombatEngine newBattle() throws Exception {
		if (!loaded) {
			StarfarerSettings.load();
			SpecStore.loadAll(null);
			loaded = true;
		}
		CombatEngine.destroyInstance();
		CombatEngine engine = CombatEngine.getInstance();
		BattleMap map = new BattleMap();
		// Every bound of the map is ±6000.
		map.setBounds(-6000, 6000, -6000, 6000);
		engine.setCombatMap(map);
		engine.addFleet(new DeploymentGroup(0), FleetGoal.ATTACK);
		engine.addFleet(new DeploymentGroup(1), FleetGoal.ATTACK);
		return engine;
	}

	public static Ship deploy(String variantId, int owner, float x, float y, float facing) {
		Ship ship = ShipFactory.createShip(HullVariantIndex.getHullVariant(variantId), "Test", null, null, null, null);
		ship.setOwner(owner);
		ship.getLocation().set(x, y);
		ship.setFacing(facing);
		CombatEngine.getInstance().addObject(ship);
		// Flushing the add queue puts the ship in play as soon as deploy returns, without waiting
		// for a frame.
		CombatEngine.getInstance().executeAdds();
		return ship;
	}

	/** Runs the battle for the given seconds at 60 frames a second. */
	public static void run(float seconds) {
		// The frame count is rounded, so run(1f / 60f) is exactly one frame and run(0.1f) is six;
		// every frame gets a null event list.
		for (int i = 0; i < Math.round(seconds * 60); i++) {
			CombatEngine.getInstance().advance(1f / 60f, null);
		}
	}
}
