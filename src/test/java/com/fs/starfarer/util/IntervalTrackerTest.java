/*
 * Checks that IntervalTracker reports an elapsed interval once, carries leftover time into the
 * next interval, and can be forced to elapse.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntervalTrackerTest {
	
	@Test
	public void elapsesOnceAnIntervalThenRearms() {
		IntervalTracker tracker = new IntervalTracker(1f, 1f);
		tracker.advance(0.6f);
		assertFalse(tracker.intervalElapsed());
		tracker.advance(0.6f);
		// 0.6 + 0.6 = 1.2 passes the interval of 1, and the next query, after 0.1 more, is false
		// again.
		assertTrue(tracker.intervalElapsed());
		tracker.advance(0.1f);
		assertFalse(tracker.intervalElapsed());
		// the 0.2 left over from the first interval counts toward the second
		tracker.advance(0.75f);
		assertTrue(tracker.intervalElapsed());
	}
	
	@Test
	public void forcedIntervalElapsesOnTheNextAdvance() {
		IntervalTracker tracker = new IntervalTracker(5f, 10f);
		tracker.forceIntervalElapsed();
		// Forcing skips the wait altogether: an advance of zero is enough.
		tracker.advance(0f);
		assertTrue(tracker.intervalElapsed());
	}
}
