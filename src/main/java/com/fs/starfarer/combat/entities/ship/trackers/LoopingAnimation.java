/*
 * Keeps a fractional frame position that advances by frameRate times elapsed time and wraps modulo
 * frameCount. It rests at frame 0 unless playing or forced.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.api.AnimationAPI;

public class LoopingAnimation implements AnimationAPI {
	
	private float frameCount;
	private float frameRate;
	private float position = 0;
	private float alphaMult = 1;
	
	private boolean paused = false;
	private boolean playing = false; // while true, keeps advancing even when at frame 0

	public LoopingAnimation(float frameCount, float frameRate) {
		this.frameCount = frameCount;
		this.frameRate = frameRate;
	}
	
	public void advance(float amount, boolean force) {
		if (paused) return;
		// A stopped animation that is past frame 0 keeps running until it wraps back to frame 0,
		// then stays there.
		if (!force && (int) position == 0 && !playing) return;
		position += amount * frameRate;
		
		// A loop rather than a single subtraction, so a large step that skips several full cycles
		// still lands inside the range.
		while (position >= frameCount) {
			position -= frameCount;
		}
	}
	
	public float getFrameRate() {
		return frameRate;
	}
	
	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}
	
	public int getCurrFrame() {
		return (int) position;
	}
	
	public int getNumFrames() {
		return (int) frameCount;
	}
	
	public int getFrame() {
		return getCurrFrame();
	}
	
	public void pause() {
		paused = true;
		playing = false;
	}
	
	public void play() {
		paused = false;
		playing = true;
	}
	
	public void setFrame(int frame) {
		position = frame;
	}
	
	/**
	 * Only clears the flags; the position stays where it was.
	 */
	public void reset() {
		paused = false;
		playing = false;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}
}
