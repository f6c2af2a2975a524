/*
 * Checks that TimeoutTracker counts each item's time down and drops the item when its time runs
 * out, leaving the others in getItems.
 */
package com.fs.starfarer.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TimeoutTrackerTest {
	
	@Test
	public void itemLeavesWhenItsTimeRunsOut() {
		TimeoutTracker<String> tracker = new TimeoutTracker<String>();
		tracker.set("short", 1f);
		tracker.set("long", 3f);
		tracker.advance(0.5f);
		assertTrue(tracker.contains("short"));
		tracker.advance(0.5f);
		// One second has now passed, so "short" is gone exactly at its time.
		assertFalse(tracker.contains("short"));
		assertEquals(Arrays.asList("long"), tracker.getItems());
	}
}
