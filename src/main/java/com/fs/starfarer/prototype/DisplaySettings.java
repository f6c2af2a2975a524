/*
 * Keeps the screen size, fullscreen and vsync choices as static values shared by the whole
 * program, set by the launcher at startup and read while rendering.
 */
package com.fs.starfarer.prototype;

public class DisplaySettings {
	
	private static float screenWidth, screenHeight;
	private static boolean fullscreen, vsync;
	public static boolean isFullscreen() {
		return fullscreen;
	}
	public static void setFullscreen(boolean fullscreen) {
		DisplaySettings.fullscreen = fullscreen;
	}
	public static boolean isVsync() {
		return vsync;
	}
	public static void setVsync(boolean vsync) {
		DisplaySettings.vsync = vsync;
	}
	public static float getScreenWidth() {
		return screenWidth;
	}
	/**
	 * Width and height are taken as ints but stored and returned as floats.
	 */
	public static void setScreenWidth(int screenWidth) {
		DisplaySettings.screenWidth = screenWidth;
	}
	public static float getScreenHeight() {
		return screenHeight;
	}
	public static void setScreenHeight(int screenHeight) {
		DisplaySettings.screenHeight = screenHeight;
	}
	
	
}
