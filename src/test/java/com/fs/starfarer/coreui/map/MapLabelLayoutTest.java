/*
 * Checks which side MapLabelLayout places a label on: a label with a close neighbour is aligned
 * away from it, and a label with no neighbours gets RMID.
 */
package com.fs.starfarer.coreui.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.ui.Alignment;

public class MapLabelLayoutTest {

	/**
	 * Builds a Positioned that reports a fixed point and returns a new vector on every call.
	 */
	private static MapLabelLayout.Positioned at(final float x, final float y) {
		return new MapLabelLayout.Positioned() {
			public Vector2f getPosition() { return new Vector2f(x, y); }
		};
	}

	@Test
	public void labelsMoveAwayFromTheirNeighbours() {
		// a lies 100 units left of b, so a goes LMID, away to the left, and b goes RMID; lone is
		// alone in its own layout and gets the RMID default.
		MapLabelLayout layout = new MapLabelLayout(1000, 400);
		MapLabelLayout.Positioned a = at(0, 0), b = at(100, 0), lone = at(50000, 50000);
		layout.getLabels().add(a);
		layout.getLabels().add(b);
		assertEquals(Alignment.LMID, layout.getAlignment(a));
		assertEquals(Alignment.RMID, layout.getAlignment(b));
		MapLabelLayout alone = new MapLabelLayout(1000, 400);
		alone.getLabels().add(lone);
		assertEquals(Alignment.RMID, alone.getAlignment(lone));
	}
}
