/*
 * Checks CollisionGrid's spatial lookup: objects are registered with a centre and an extent over
 * 100-unit cells inside ±1000 bounds, and a check iterator lists what lies near a query box. list
 * drains an iterator into a list, so results can be compared with any duplicates kept.
 */
package com.fs.starfarer.combat.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class CollisionGridTest {

	private static List<Object> list(Iterator<Object> iter) {
		List<Object> result = new ArrayList<Object>();
		while (iter.hasNext()) result.add(iter.next());
		return result;
	}

	@Test
	public void checkIteratorListsEachNearbyObjectOnce() {
		CollisionGrid grid = new CollisionGrid(-1000, 1000, -1000, 1000, 100);
		Object big = "big", far = "far";
		grid.addObject(big, new Vector2f(0, 0), 250, 250);
		grid.addObject(far, new Vector2f(800, 800), 50, 50);

		// The big object covers many cells around the query yet appears only once, and the far one
		// is left out.
		assertEquals(Arrays.asList(big), list(grid.getCheckIterator(new Vector2f(10, 10), 20, 20)));
		// A query outside the grid's bounds yields nothing.
		assertFalse(grid.getCheckIterator(new Vector2f(5000, 5000), 20, 20).hasNext());

		// Removal takes the same location and extent the object was added with.
		grid.removeObject(big, new Vector2f(0, 0), 250, 250);
		assertFalse(grid.getCheckIterator(new Vector2f(10, 10), 20, 20).hasNext());
	}
}
