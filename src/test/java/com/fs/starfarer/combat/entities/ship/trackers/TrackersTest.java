/*
 * Checks the small timing trackers by stepping each with fixed seconds and asserting its state:
 * ammo reloads, a charge cycle's phases and a looping animation's frame.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.systems.ChargeController.ChargeState;

import org.junit.Test;

public class TrackersTest {

	@Test
	public void ammoRegainsAReloadAtATimeUpToCapacity() {
		// 10 rounds, 0.5 a second in reloads of 2: one reload every 4 seconds
		AmmoTracker ammo = new AmmoTracker(10, 0.5f, 2);
		for (int i = 0; i < 3; i++) assertTrue(ammo.tryConsume());
		// Three shots leave 7; the first 4 seconds give one reload of 2 (9), and the next reload
		// stops at the capacity of 10 rather than 11.
		ammo.advance(4.5f);
		assertEquals(9, ammo.getRemaining());
		ammo.advance(4f);
		assertEquals(10, ammo.getRemaining());
	}

	@Test
	public void chargeCycleRunsUpHoldsAndRunsDown() {
		ChargeCycle cycle = new ChargeCycle(1f, 0.5f, true, true, null);
		// Still charging after 0.6 held seconds but active after 1.2, so the charge-up ends
		// between the two.
		cycle.advance(true, 0.6f);
		assertEquals(ChargeState.CHARGING_UP, cycle.getState());
		cycle.advance(true, 0.6f);
		assertEquals(ChargeState.ACTIVE, cycle.getState());
		cycle.advance(false, 0.1f);
		assertEquals(ChargeState.CHARGING_DOWN, cycle.getState());
		cycle.advance(false, 0.6f);
		assertEquals(ChargeState.IDLE, cycle.getState());
	}

	@Test
	public void loopingAnimationWrapsAround() {
		LoopingAnimation anim = new LoopingAnimation(10, 20);
		anim.play();
		// The numbers fit 10 frames at 20 a second: 0.575 s is 11.5 frame times, which wraps past
		// frame 9 to 1.
		anim.advance(0.575f, false);
		assertEquals(1, anim.getFrame());
	}

	@Test
	public void stoppedAnimationRunsOnToItsFirstFrameAndStaysThere() {
		LoopingAnimation anim = new LoopingAnimation(4, 10);
		anim.play();
		anim.advance(0.25f, false);
		// After 0.25 s the animation is on frame 2; once reset it plays on through 3 to frame 0
		// and holds there, and only with true does it move again, ten frame times from 0 landing
		// on 2.
		anim.reset();
		anim.advance(0.1f, false);
		assertEquals(3, anim.getFrame());
		anim.advance(0.1f, false);
		anim.advance(1f, false);
		assertEquals(0, anim.getFrame());
		anim.advance(1f, true);
		assertEquals(2, anim.getFrame());
	}
}
