/*
 * Holds width, height and aspect ratio. All three are 0 until they are set.
 */
package com.fs.starfarer.settings;

/**
 * The game's screen: the resolution that the game starts with and the monitor's aspect ratio.
 */
public class ScreenSettings {
	private int width;
	private int height;
	private float aspectRatio;
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
}
