/*
 * Builds the first mission into the combat engine and checks the battle that results. Each test
 * starts from a BattleMissionBuilder made in loadMission, which loads settings and specs before
 * reading the mission. Calling load() then fills the CombatEngine singleton, which the tests read
 * through getInstance(). Fleets are deployed with deployFleets() before the player ship is looked
 * up on the map, and frames run through advance().
 */
package com.fs.starfarer.title.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatMain;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BattleMissionBuilderTest {

	private BattleMissionBuilder builder;

	@Before
	public void loadMission() throws Exception {
		// Runs before every test, so each test gets a new builder, and settings and specs are
		// loaded ahead of reading the mission.
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		builder = new BattleMissionBuilder(CombatMain.loadMission(CombatMain.getFirstMissionId()));
	}

	@Test
	public void missionBuildsTheBattle() {
		// The fleets can be read before load(): the player side already holds five members and
		// names bastion_Standard as its flagship.
		assertEquals(5, builder.getFleet(FleetSide.PLAYER).getMembers().size());
		assertEquals("bastion_Standard", builder.getPlayerFlagship().getSpecId());
		// load() puts the mission's map, objectives, planet, asteroids and fleets into the engine
		// singleton that is read below.
		builder.load();
		CombatEngine engine = CombatEngine.getInstance();
		BattleMap map = engine.getCombatMap();
		// initMap(minX, minY, maxX, maxY) reaches setBounds(minX, maxX, minY, maxY)
		assertEquals(-4000f, map.getMinX(), 0f);
		assertEquals(4000f, map.getMaxX(), 0f);
		assertEquals(-4000f, map.getMinY(), 0f);
		assertEquals(2, engine.getObjects().getList(BattleObjective.class).size());
		assertEquals(1, engine.getObjects().getList(Planet.class).size());
		assertEquals(20, engine.getObjects().getList(Asteroid.class).size());
		// Fleet manager 1 is the enemy side and 0 the player's; before deployment all five enemy
		// ships wait in reserve.
		CombatFleetManager enemy = engine.getFleetManager(1);
		assertEquals(5, enemy.getReserves().size());

		// After deployment, getPlayerShip() returns the flagship, which is traced back through
		// fleet manager 0 to its member's spec.
		engine.deployFleets();
		Ship flagship = engine.getPlayerShip();
		assertEquals("bastion_Standard", engine.getFleetManager(0).getDeployedFleetMember(flagship).getMember().getSpecId());
		// the player's side enters at the bottom, facing up
		assertTrue(flagship.getLocation().y < map.getCenter().y);
		assertEquals(90f, flagship.getFacing(), 0.001f);
	}

	@Test
	public void losingTheNamedShipLosesTheBattle() {
		builder.load();
		CombatEngine engine = CombatEngine.getInstance();
		engine.deployFleets();
		// One frame first shows the battle is not over while the flagship lives. After the
		// flagship is removed, two frames run before the check, and the winner is side 1, the
		// enemy.
		engine.advance(0.1f, new EventList());
		assertFalse(engine.isCombatOver());
		engine.removeObject(engine.getPlayerShip());
		engine.advance(0.1f, new EventList());
		engine.advance(0.1f, new EventList());
		assertTrue(engine.isCombatOver());
		assertEquals(1, engine.getWinner());
	}

	@Test
	public void pluginsRunWithTheMapAndSeeTheInput() {
		// These count calls to init, advance and processInputPreCoreControls, in that order; they
		// are held in an array so the anonymous plugin can change them.
		final int[] calls = new int[3];
		builder.addPlugin(new EveryFrameCombatPlugin() {
			public void init(CombatEngineAPI engine) {
				assertSame(CombatEngine.getInstance(), engine);
				calls[0]++;
			}
			public void advance(float amount, List<InputEventAPI> events) {
				calls[1]++;
			}
			public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {
				calls[2]++;
			}
			public void renderInWorldCoords(ViewportAPI viewport) {
			}
			public void renderInUICoords(ViewportAPI viewport) {
			}
		});
		builder.load();
		// the battle on screen: the plugin, given the engine already, is not given it again
		CombatEngine.getInstance().getCombatMap().onViewportInit(CombatEngine.getInstance().getViewport());
		// A single frame calls both advance and processInputPreCoreControls once each.
		CombatEngine.getInstance().advance(0.1f, new EventList());
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
		assertEquals(1, calls[2]);
	}
}
