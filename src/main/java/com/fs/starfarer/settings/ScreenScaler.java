/*
 * Holds one scale and divides coordinates by it. With scale 2, a mouse at x 800 maps to 400.
 */
package com.fs.starfarer.settings;

/**
 * Converts display pixels, such as the mouse position, into the game's screen units: pixels
 * divided by the screen scale (settings "screenScaleMult").
 */
public class ScreenScaler {
	private float scale = 1f;
	
	public void setScale(float scale) {
		// Must not be 0, because both conversions divide by it.
		this.scale = scale;
	}
	
	public float convertX(float x) {
		return x / scale;
	}
	
	public float convertY(float y) {
		return y / scale;
	}
}
