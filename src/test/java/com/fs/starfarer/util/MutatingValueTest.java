/*
 * Traces MutatingValue between -1 and 1 at a rate of 2, stopping at each bound and turning back.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MutatingValueTest {
	
	@Test
	public void turnsBackAtItsBounds() {
		MutatingValue value = new MutatingValue(-1f, 1f, 2f);
		value.setValue(0f);
		// 0 + 2 × 0.75 would give 1.5, but the value is held at 1. Then 0.5 brings it down to 0,
		// and 1 more stops it at -1 instead of -2. Finally, 0.25 climbs back to -0.5.
		value.advance(0.75f);
		assertEquals(1f, value.getValue(), 0f);
		value.advance(0.5f);
		assertEquals(0f, value.getValue(), 0.0001f);
		value.advance(1f);
		assertEquals(-1f, value.getValue(), 0f);
		value.advance(0.25f);
		assertEquals(-0.5f, value.getValue(), 0.0001f);
	}
}
