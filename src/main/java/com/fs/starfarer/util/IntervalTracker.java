/*
 * Subclasses IntervalUtil with the same min and max interval constructor and adds nothing of its
 * own.
 */
package com.fs.starfarer.util;

import com.fs.starfarer.api.util.IntervalUtil;

/**
 * The engine's name for IntervalUtil, which holds the timing.
 */
public class IntervalTracker extends IntervalUtil {
	
	public IntervalTracker(float minInterval, float maxInterval) {
		super(minInterval, maxInterval);
	}
}
