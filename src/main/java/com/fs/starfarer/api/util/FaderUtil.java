/*
 * Tracks a brightness that moves toward 1 or 0 by the frame time over durationIn or durationOut.
 * fadeIn and fadeOut start a fade, force sets the end at once, and advance moves it along. The
 * State field says whether the brightness rests at an end or is moving. Bouncing turns a finished
 * fade into the opposite fade, so the brightness pulses without outside calls.
 */
package com.fs.starfarer.api.util;

/**
 * A brightness between 0 and 1 that fades in or out over set durations. With bounceDown, a fade
 * that reaches 1 turns into a fade out; with bounceUp, reaching 0 turns into a fade in.
 */
public class FaderUtil {
	
	private static enum State {
		IN,
		OUT,
		FADING_IN,
		FADING_OUT,
	}
	
	private float brightness;
	private float durationIn;
	private float durationOut;
	private State state;
	private boolean bounceUp = false;
	private boolean bounceDown = false;
	
	public FaderUtil(float brightness, float duration) {
		this(brightness, duration, duration);
	}
	
	public FaderUtil(float brightness, float durationIn, float durationOut) {
		this(brightness, durationIn, durationOut, false, false);
	}
	
	public FaderUtil(float brightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
		this.brightness = brightness;
		this.durationIn = durationIn;
		this.durationOut = durationOut;
		this.bounceUp = bounceUp;
		this.bounceDown = bounceDown;
		// Only a brightness of 1 or more starts as IN; anything lower, such as 0.5, starts as OUT.
		state = brightness >= 1f ? State.IN : State.OUT;
	}
	
	public void fadeIn() {
		state = State.FADING_IN;
		// A zero or negative duration jumps straight to the end, so advance never divides by it.
		if (durationIn <= 0) forceIn();
	}
	
	public void fadeOut() {
		state = State.FADING_OUT;
		if (durationOut <= 0) forceOut();
	}
	
	public void forceIn() {
		brightness = 1f;
		state = State.IN;
	}
	
	public void forceOut() {
		brightness = 0f;
		state = State.OUT;
	}
	
	public void advance(float amount) {
		// A fader resting at an end when bouncing is switched on starts moving on this frame.
		if (state == State.OUT && bounceUp) {
			fadeIn();
		} else if (state == State.IN && bounceDown) {
			fadeOut();
		}
		
		if (state == State.FADING_IN) {
			// Example: durationIn 2, starting at 0, with advance(0.5) reaches 0.25; four such
			// frames reach 1.
			brightness += amount / durationIn;
			if (brightness >= 1f) {
				forceIn();
				// Bouncing starts the fade out on the same frame the fade in finishes, so there is
				// no pause at full.
				if (bounceDown) fadeOut();
			}
		} else if (state == State.FADING_OUT) {
			brightness -= amount / durationOut;
			if (brightness <= 0f) {
				forceOut();
				if (bounceUp) fadeIn();
			}
		}
	}
	
	public float getBrightness() {
		return brightness;
	}
	
	/**
	 * Sets the brightness at once; a fade under way goes on from there.
	 */
	public void setBrightness(float brightness) {
		// Clamps to 0..1 but leaves the state alone: a fader that is IN still reports faded in
		// after setBrightness(0).
		this.brightness = Math.max(0f, Math.min(1f, brightness));
	}
	
	public boolean isFadingIn() {
		return state == State.FADING_IN;
	}
	
	public boolean isFadingOut() {
		return state == State.FADING_OUT;
	}
	
	public boolean isFadedIn() {
		return state == State.IN;
	}
	
	public boolean isFadedOut() {
		// Also checks the brightness, because the constructor can leave OUT with a brightness
		// between 0 and 1.
		return state == State.OUT && brightness <= 0f;
	}
	
	public boolean isBounceUp() {
		return bounceUp;
	}
	
	public void setBounceUp(boolean bounceUp) {
		this.bounceUp = bounceUp;
	}
	
	public void setBounceDown(boolean bounceDown) {
		this.bounceDown = bounceDown;
	}
	
	public void setBounce(boolean up, boolean down) {
		bounceUp = up;
		bounceDown = down;
	}
	
	public void setDurationIn(float durationIn) {
		this.durationIn = durationIn;
	}
	
	public void setDurationOut(float durationOut) {
		this.durationOut = durationOut;
	}
	
	public void setDuration(float durationIn, float durationOut) {
		this.durationIn = durationIn;
		this.durationOut = durationOut;
	}
}
