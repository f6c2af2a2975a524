/*
 * Spawns fighters through the fleet managers and checks FighterAI's formation behaviour. A wing
 * spawned on side 1 and then scattered must regroup on its leader. A carrier's launched wing, once
 * recalled, must drop its follow-the-leader maneuver within the same call.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.ai.movement.maneuvers.FollowLeaderManeuver;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class FighterAITest {

	@Test
	public void scatteredWingFormsUpOnItsLeader() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		FighterWing wing = engine.getFleetManager(1).spawnShipOrWing("gnat_wing", new Vector2f(0, 0), 270, 0).getWingIfFighter();
		// Spawned ships join play only after the queued adds run.
		engine.executeAdds();
		for (Ship fighter : wing.getMembers()) {
			assertTrue(fighter.getShipAI() instanceof FighterAI);
			// Every member but the leader is moved to y = 1500, far from the leader near the
			// origin.
			if (!wing.isLeader(fighter)) fighter.getLocation().set(fighter.getLocation().x, 1500f);
		}
		TestShips.run(8f);
		for (Ship fighter : wing.getMembers()) {
			assertTrue(Utils.getDistance(fighter.getLocation(), wing.getLeader().getLocation()) < 750f);
		}
	}

	@Test
	public void membersCalledBackStopFollowingTheLeaderAtOnce() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship carrier = engine.getFleetManager(0).spawnShipOrWing("bastion_Standard", new Vector2f(0, 0), 90, 0).getShip();
		engine.executeAdds();
		// Three seconds let the carrier launch the wing of its first bay.
		TestShips.run(3f);
		FighterWing wing = carrier.getLaunchBays().get(0).getWing();
		wing.orderReturnToCarrier();
		// No frame runs after the recall, so both checks must hold straight after
		// orderReturnToCarrier.
		for (Ship fighter : wing.getMembers()) {
			assertTrue(wing.isReturning(fighter));
			assertTrue(!(((FighterAI) fighter.getShipAI()).getCurrentManeuver() instanceof FollowLeaderManeuver));
		}
	}
}
