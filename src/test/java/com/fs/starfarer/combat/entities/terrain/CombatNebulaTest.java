/*
 * Checks the combat nebula laid over a battle map: a tile marked as nebula covers points within
 * it, dumped flux leaves a flux-caused cloud, and advancing the nebula slows ships inside and
 * restores ships that leave.
 */
package com.fs.starfarer.combat.entities.terrain;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class CombatNebulaTest {

	@Test
	public void cloudsFillTilesAndSlowTheShipsInside() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		BattleMap map = new BattleMap();
		map.setBounds(-1000, 1000, -1000, 1000);
		engine.setCombatMap(map);
		CombatNebula nebula = engine.getCloudSystem();
		// A map 2000 wide is split into 18 tiles across.
		assertEquals(18, nebula.getTilesWide());
		nebula.setHasNebula(9, 9, 1);
		// Tile (9, 9) covers (100, 100) but not (-100, -100).
		assertTrue(nebula.locationHasNebula(100, 100));
		assertFalse(nebula.locationHasNebula(-100, -100));

		nebula.dumpFlux(new Vector2f(-300, -300), 1000);
		assertEquals(Cloud.CloudLifetime.FLUX_CAUSED, nebula.getCloud(-300f, -300f).getType());

		Ship ship = TestShips.deploy("kestrel_Standard", 0, 62.5f, 62.5f, 0);
		float speed = ship.getStats().getMaxSpeed().getModifiedValue();
		nebula.advance(0.1f);
		// One advance lowers the max speed of a ship inside the marked tile.
		assertTrue(ship.getStats().getMaxSpeed().getModifiedValue() < speed);
		ship.getLocation().set(900, -900);
		nebula.advance(0.1f);
		// Outside, the speed returns exactly to its old value, so the slow does not linger or
		// stack.
		assertEquals(speed, ship.getStats().getMaxSpeed().getModifiedValue(), 0.001f);
	}
}
