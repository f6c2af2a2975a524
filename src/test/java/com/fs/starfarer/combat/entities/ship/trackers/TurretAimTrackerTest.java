/*
 * Checks that a turret tracker turns toward a target no faster than its turn rate and never past
 * the edge of its arc.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class TurretAimTrackerTest {

	/**
	 * A pivot fixed at the origin, facing 0 and not turning, so the turret's absolute facing
	 * equals its facing relative to the pivot.
	 */
	private static class Pivot implements TurretAimTracker.PivotSource {
		public Vector2f getPivotLocation() { return new Vector2f(); }
		public Vector2f getRelativePivotLocation() { return new Vector2f(); }
		public float getPivotFacing() { return 0; }
		public float getPivotTurnRate() { return 0; }
	}

	@Test
	public void turnsAtItsRateAndStopsAtTheEdgeOfItsArc() {
		// a 90 degree arc around facing 0, turning at 30 degrees a second
		TurretAimTracker turret = new TurretAimTracker(0, 90, 30, new Pivot());
		// Straight up, at 90 degrees, outside the arc that ends at 45.
		Vector2f above = new Vector2f(0, 100);

		turret.update(above, 1f);
		assertEquals(30f, turret.getAbsoluteFacing(), 1e-3f);
		assertFalse(turret.isAimed());

		// Another 30 degrees would reach 60, so the facing clamps at 45; isAimed already holds
		// there even though the target lies beyond the arc.
		turret.update(above, 1f);
		assertEquals(45f, turret.getAbsoluteFacing(), 1e-3f);
		assertTrue(turret.isAimed());
	}
}
