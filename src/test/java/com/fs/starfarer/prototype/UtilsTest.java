/*
 * Tests the prototype's angle and geometry helpers, all in degrees. Angles wrap into 0 to 360 and
 * shortest turns are signed. Arcs may cross zero, and a turn inside a turret arc goes around its
 * gap. approach lands exactly on its target, and fitLine returns a line y = c[0] + c[1]x.
 */
package com.fs.starfarer.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.lwjgl.util.vector.Vector2f;
import org.junit.Test;

public class UtilsTest {
	
	@Test
	public void anglesWrapAround() {
		// -30 becomes 330 and 720 becomes 0, so results fall in 0 up to 360.
		assertEquals(330f, Utils.normalizeAngle(-30f), 0);
		assertEquals(0f, Utils.normalizeAngle(720f), 0);
		// From 350 to 10 the short way is +20 across zero, and the reverse is -20; exactly 180
		// gives +180.
		assertEquals(20f, Utils.shortestAngle(350f, 10f), 1e-4);
		assertEquals(-20f, Utils.shortestAngle(10f, 350f), 1e-4);
		assertEquals(180f, Utils.shortestAngle(0f, 180f), 0);
		// -10 and 370 wrap to 350 and 10, which are 20 apart.
		assertEquals(20f, Utils.getAngleDiff(-10f, 370f), 1e-4);
	}
	
	@Test
	public void directionsBetweenPoints() {
		// (1,1) to (1,5) points along +y, which is 90; (1,-1) points at 315; a 3-4-5 triangle
		// gives distance 5.
		assertEquals(90f, Utils.getAngle(new Vector2f(1, 1), new Vector2f(1, 5)), 1e-4);
		assertEquals(315f, Utils.getAngle(new Vector2f(1, -1)), 1e-4);
		assertEquals(5f, Utils.getDistance(new Vector2f(0, 0), new Vector2f(3, 4)), 0);
		// angleToVector(90) is (0,1), the same convention getAngle uses.
		Vector2f v = Utils.angleToVector(90f);
		assertEquals(0f, v.x, 1e-6);
		assertEquals(1f, v.y, 1e-6);
		// a target to the left (counter-clockwise) of the facing is a positive turn
		assertEquals(45f, Utils.signedAngleTo(0f, new Vector2f(0, 0), new Vector2f(1, 1)), 1e-4);
	}
	
	@Test
	public void arcsAcrossZero() {
		// An arc centred on 350 and 40 wide spans 330 to 10 across zero: 5 is inside and 15
		// outside, 60 clamps to the edge at 10, and 250 clamps to 330.
		assertTrue(Utils.isWithinArc(350f, 40f, 5f));
		assertFalse(Utils.isWithinArc(350f, 40f, 15f));
		assertEquals(10f, Utils.clampToArc(350f, 40f, 60f), 1e-4);
		assertEquals(330f, Utils.clampToArc(350f, 40f, 250f), 1e-4);
		// (10,-9) from the origin lies at about 318 degrees, inside the 90-wide arc centred on 0,
		// which runs from 315 to 45.
		assertTrue(Utils.isWithinArc(0f, 90f, new Vector2f(0, 0), new Vector2f(10, -9)));
	}
	
	@Test
	public void turnWithinArcGoesTheLongWayRoundTheGap() {
		// arc 270 centred on 0 leaves 135..225 out: a target at 170 is taken at the edge 135, and
		// one at 260 lies past the gap, so the turret turns clockwise through 0
		assertEquals(1f, Utils.getTurnDirectionWithinArc(100f, 170f, 0f, 270f), 0);
		assertEquals(-1f, Utils.getTurnDirectionWithinArc(100f, 260f, 0f, 270f), 0);
		// With no arc, 100 to 260 is a 160-degree counter-clockwise turn, so the direction is +1.
		assertEquals(1f, Utils.getTurnDirection(100f, 260f), 0);
	}
	
	@Test
	public void approachLandsOnTarget() {
		// From 0.99 the result is exactly 1, not a float slightly off it; from 0 the second call
		// reaches 0.5.
		assertEquals(1f, Utils.approach(0.99f, 1f, 1f, 1f, 0.1f), 0);
		assertEquals(0.5f, Utils.approach(0f, 1f, 1f, 0.1f, 0.5f), 1e-6);
	}
	
	@Test
	public void lineFitsThePoints() {
		// The points (0,1), (1,3) and (2,5) lie on y = 1 + 2x, so c[0] is 1 and c[1] is 2.
		float[] c = Utils.fitLine(java.util.Arrays.asList(0f, 1f, 2f), java.util.Arrays.asList(1f, 3f, 5f));
		assertEquals(1f, c[0], 1e-5);
		assertEquals(2f, c[1], 1e-5);
	}
}
