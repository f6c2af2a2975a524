/*
 * Queues a strafe maneuver for one second of queue time and steps the queue by hand. After two
 * half-second steps, exactly the queued time, the maneuver is still running, and the third step
 * ends it. When the queue goes idle, the enemy stays behind as MANEUVER_TARGET in the ship's AI
 * flags.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.entities.Ship;

import org.junit.Test;

public class ManeuverQueueTest {

	@Test
	public void strafeRunsItsQueueTimeThenLeavesItsEnemyAsManeuverTarget() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Ship enemy = TestShips.deploy("kestrel_Standard", 1, 2000, 0, 180);
		BasicShipAI ai = new BasicShipAI(ship);
		ship.setShipAI(ai);
		// The queue is separate from the AI set on the ship; the AI is only handed to the
		// maneuver.
		ManeuverQueue queue = new ManeuverQueue(ship);
		queue.enqueue(new StrafeTargetManeuverV2(ship, enemy, ai, null, null), 1f);
		queue.advance(0.5f);
		queue.advance(0.5f);
		assertFalse(queue.isIdle());
		assertSame(enemy, queue.getCurrentTarget());
		queue.advance(0.5f);
		assertTrue(queue.isIdle());
		assertSame(enemy, ship.getAIFlags().getCustom(AIFlags.MANEUVER_TARGET));
	}
}
