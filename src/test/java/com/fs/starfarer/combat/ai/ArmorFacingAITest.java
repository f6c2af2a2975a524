/*
 * Strips armour cells from a kestrel and checks which angle its ArmorFacingAI prefers; each change
 * to the grid is followed by advance so the evaluator rereads it.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;

import org.junit.Test;

public class ArmorFacingAITest {

	@Test
	public void turnsFromTheStrippedSideAndKeepsTheFacingWhenAllIsGone() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		ArmorGrid grid = ship.getArmorGrid();
		ArmorFacingAI ai = ship.getArmorEvaluator();
		// facing 0, the cells left of the centre line are the side toward 90
		for (int x = 0; x < grid.getLeftOf(); x++) {
			java.util.Arrays.fill(grid.getGrid()[x], 0f);
		}
		ai.advance(1f);
		assertTrue(ai.findBestArmorAngle(30f, 60f) < 30f);
		for (float [] column : grid.getGrid()) {
			java.util.Arrays.fill(column, 0f);
		}
		ai.advance(1f);
		// With no armour left anywhere, no angle is better, so the preferred angle equals the
		// first argument, here 90.
		assertEquals(90f, ai.findBestArmorAngle(90f, 60f), 0.001f);
	}
}
