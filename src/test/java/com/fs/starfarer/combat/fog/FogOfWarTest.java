/*
 * Checks side 0's fog of war on an 8400-wide map with one kestrel per side, the enemy placed far
 * off in the north-east corner. Visibility is read only after updateVisibility has been called,
 * for points and for ships alike; a ship pushed back from the map edge becomes visible although
 * its location stays fogged.
 */
package com.fs.starfarer.combat.fog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.DeploymentGroup;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class FogOfWarTest {

	private CombatEngine engine;
	private Ship enemy;

	@Before
	public void shipsOnAMap() throws Exception {
		// Settings and specs load first, and the engine singleton is destroyed so each test starts
		// with a fresh engine.
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		CombatEngine.destroyInstance();
		engine = CombatEngine.getInstance();
		BattleMap map = new BattleMap();
		map.setBounds(-4200, 4200, -4200, 4200);
		engine.setCombatMap(map);
		engine.addFleet(new DeploymentGroup(0), FleetGoal.ATTACK);
		engine.addFleet(new DeploymentGroup(1), FleetGoal.ATTACK);
		engine.getFleetManager(0).spawnShipOrWing("kestrel_Standard", new Vector2f(-250, 0), 90, 0);
		enemy = engine.getFleetManager(1).spawnShipOrWing("kestrel_Standard", new Vector2f(4000, 4000), 270, 0).getShip();
		// Makes the spawned ships part of the engine before any visibility is computed.
		engine.executeAdds();
	}

	@Test
	public void theSideSeesAroundItsShips() {
		FogOfWar fog = engine.getFogOfWar(0);
		fog.updateVisibility();
		// 2850 west and 2850 east of the ship, both within its sight of 3000
		assertTrue(fog.isVisible(-3100, 0));
		assertTrue(fog.isVisible(2600, 0));
		// About 3908 from the ship at (-250, 0), beyond its sight.
		assertFalse(fog.isVisible(0, 3900));
		// The enemy at (4000, 4000) is about 5836 away.
		assertFalse(fog.isVisible(enemy));
		// off the grid, the nearest edge tile answers
		assertFalse(fog.isVisible(9000, 9000));
	}

	@Test
	public void aShipPushedBackFromTheEdgeIsSeenByAll() {
		FogOfWar fog = engine.getFogOfWar(0);
		fog.updateVisibility();
		engine.shipReachedMapBounds(enemy);
		assertTrue(fog.isVisible(enemy));
		// Only the ship is revealed; the point where it stands is still unseen.
		assertFalse(fog.isVisible(enemy.getLocation()));
	}
}
