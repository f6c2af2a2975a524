/*
 * Checks a battle map's bounds and terrain: ships close to an edge are pushed toward the middle,
 * locations outside are clamped back inside, and an asteroid field keeps its asteroid count when
 * one strays off the map. Each test builds a fresh engine and an empty map, then sets bounds and
 * adds fleets or terrain before or after handing the map to the engine.
 */
package com.fs.starfarer.combat.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.DeploymentGroup;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class BattleMapTest {

	private CombatEngine engine;
	private BattleMap map;

	@Before
	public void newMap() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		// Destroying the singleton gives each test a fresh engine.
		CombatEngine.destroyInstance();
		engine = CombatEngine.getInstance();
		map = new BattleMap();
	}

	@Test
	public void shipsNearAnEdgeArePushedTowardTheMiddle() {
		map.setBounds(0, 10000, 0, 10000);
		engine.setCombatMap(map);
		engine.addFleet(new DeploymentGroup(0), FleetGoal.ATTACK);
		// 100 units in from the left edge, halfway up the map.
		Ship ship = engine.getFleetManager(0).spawnShipOrWing("kestrel_Standard", new Vector2f(100, 5000), 90, 0).getShip();
		engine.executeAdds();
		map.advance(0.5f, new EventList());
		// The push is along x only, away from the near left edge.
		assertTrue(ship.getVelocity().x > 0);
		assertEquals(0f, ship.getVelocity().y, 0.001f);

		Vector2f location = new Vector2f(-2000, 0);
		map.clampToBounds(location, 300, 300);
		// A point 2000 past the left edge ends at x 200.
		assertEquals(200f, location.x, 0f);
	}

	@Test
	public void asteroidFieldKeepsItsCount() {
		map.setBounds(-5000, 5000, -5000, 5000);
		AsteroidField field = new AsteroidField(false);
		field.setArea(0, 0, 0, 1000);
		field.setRange(20, 40);
		field.setCount(5);
		map.addTerrain(field);
		engine.setCombatMap(map);
		// Handing the map to the engine places all 5 asteroids at once.
		assertEquals(5, engine.getObjects().getList(Asteroid.class).size());
		Asteroid stray = engine.getObjects().getList(Asteroid.class).get(0);
		// Moved 4000 past the map's right edge at 5000.
		stray.getLocation().set(9000, 0);
		engine.advance(0.1f, new EventList());
		engine.advance(0.1f, new EventList());
		assertTrue(!engine.isInPlay(stray));
		// After two steps the stray is out of play and a new asteroid keeps the count at 5.
		assertEquals(5, engine.getObjects().getList(Asteroid.class).size());
	}
}
