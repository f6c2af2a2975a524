/*
 * Checks Fader timing with a brightness from 0 to 1, given a starting value and fade-in and
 * fade-out durations. It covers plain fades, a bounce down that turns a fade in into a flash,
 * pulsing both ways, and an OrderThrottle that regains an order over time.
 */
package com.fs.graphics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.OrderThrottle;

import org.junit.Test;

public class FaderTest {
	
	@Test
	public void fadesInAndOutOverItsDurations() {
		Fader fader = new Fader(0f, 0.5f, 1f);
		fader.fadeIn();
		fader.advance(0.25f);
		assertTrue(fader.isFadingIn());
		// Half of the 0.5-second fade in gives 0.5.
		assertEquals(0.5f, fader.getBrightness(), 0.001f);
		fader.advance(0.3f);
		assertTrue(fader.isFadedIn());
		assertEquals(1f, fader.getBrightness(), 0f);
		
		fader.fadeOut();
		fader.advance(0.5f);
		assertTrue(fader.isFadingOut());
		assertFalse(fader.isFadedOut());
		fader.advance(0.6f);
		assertTrue(fader.isFadedOut());
		assertEquals(0f, fader.getBrightness(), 0f);
	}
	
	@Test
	public void bounceDownTurnsAFadeInIntoAFlash() {
		Fader flash = new Fader(0f, 0.1f, 0.2f);
		flash.setBounceDown(true);
		flash.fadeIn();
		assertFalse(flash.isFadedOut());
		flash.advance(0.1f);
		// Reaching full brightness after 0.1 seconds bounces straight into the 0.2-second fade
		// out.
		assertTrue(flash.isFadingOut());
		flash.advance(0.2f);
		assertTrue(flash.isFadedOut());
	}
	
	@Test
	public void bouncingBothWaysPulsesFromForcedOut() {
		Fader pulse = new Fader(0f, 0.5f, 0.5f);
		pulse.setBounce(true, true);
		pulse.forceOut();
		pulse.advance(0.25f);
		assertTrue(pulse.isFadingIn());
		pulse.advance(0.25f);
		// After 0.5 seconds the fade in is complete and the bounce has it fading out.
		pulse.advance(0.25f);
		assertTrue(pulse.isFadingOut());
		
		pulse.setBounce(false, true);
		pulse.forceOut();
		pulse.advance(1f);
		assertTrue(pulse.isFadedOut());
	}
	
	@Test
	public void orderThrottleRegainsAnOrderEachFullFade() {
		// Five seconds of 0.1-second steps regain nothing, and a further 5.1 seconds regain one
		// order.
		OrderThrottle throttle = new OrderThrottle(0);
		for (int i = 0; i < 50; i++) throttle.advance(0.1f);
		assertEquals(0, throttle.getOrderCount());
		for (int i = 0; i < 51; i++) throttle.advance(0.1f);
		assertEquals(1, throttle.getOrderCount());
	}
}
