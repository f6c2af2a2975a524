/*
 * Passes each constructor's brightness, the one or two durations and the optional bounce flags
 * straight to FaderUtil. All fading behavior and state live in that superclass.
 */
package com.fs.graphics.util;

import com.fs.starfarer.api.util.FaderUtil;

/**
 * The engine's name for FaderUtil, which holds the fading.
 */
public class Fader extends FaderUtil {
	
	public Fader(float brightness, float duration) {
		super(brightness, duration);
	}
	
	public Fader(float brightness, float durationIn, float durationOut) {
		super(brightness, durationIn, durationOut);
	}
	
	public Fader(float brightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
		super(brightness, durationIn, durationOut, bounceUp, bounceDown);
	}
}
