/*
 * Places a nav buoy at the origin with a ship of each side beside it and runs the battle past the
 * capture time twice. While both sides are near, the buoy stays with the neutral owner. Once side
 * 1's ship is moved 5000 units away on each axis, side 0 takes the buoy within one more capture
 * time.
 */
package com.fs.starfarer.combat.entities;

import static org.junit.Assert.*;

import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class BattleObjectiveTest {

	@Test
	public void loneSideTakesTheObjectiveButAContestHoldsIt() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		BattleObjective nav = new BattleObjective("nav_buoy", new Vector2f(), BattleObjectiveAPI.Importance.NORMAL);
		engine.addObject(nav);
		assertEquals("Nav Buoy", nav.getDisplayName());
		Ship ours = TestShips.deploy("kestrel_Standard", 0, 100, 0, 0);
		Ship theirs = TestShips.deploy("kestrel_Standard", 1, -100, 0, 0);
		TestShips.run(BattleObjective.CAPTURE_TIME + 1);
		assertEquals(Ship.NEUTRAL_OWNER, nav.getOwner());
		theirs.getLocation().set(5000, 5000);
		TestShips.run(BattleObjective.CAPTURE_TIME + 1);
		assertEquals(0, nav.getOwner());
	}
}
