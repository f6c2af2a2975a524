/*
 * Checks the midpoint displacement height field: a 9 by 9 grid whose values span exactly 0 to 1
 * and whose opposite corners match.
 */
package com.fs.starfarer.combat.entities.terrain;

import static org.junit.Assert.*;

import org.junit.Test;

public class MidpointDisplacementTest {

	@Test
	public void fieldIsNormalisedWithEqualCornersAndNoGaps() {
		float[][] field = MidpointDisplacement.generate(9, 1, 0.7f, null);
		assertEquals(9, field.length);
		float min = 1, max = 0;
		for (float[] row : field) {
			for (float v : row) {
				assertTrue(v >= 0 && v <= 1);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		// Normalised: the lowest value is exactly 0 and the highest exactly 1.
		assertEquals(0, min, 1e-5f);
		assertEquals(1, max, 1e-5f);
		assertEquals(field[0][0], field[8][8], 1e-5f);
	}
}
