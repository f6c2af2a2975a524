/*
 * Declares only methods. Going by preCenter's comment, preCenter runs before getWidth and
 * getHeight are used to place the window through setLocation.
 */
package com.fs.starfarer.launcher.opengl;

/**
 * The launcher window as the game's start sees it: placed, shown, and read for the player's
 * choices once Play is pressed.
 */
public interface LauncherWindow {
	int getHeight();
	int getWidth();
	boolean isFullscreen();
	void setLocation(int x, int y);
	boolean isSoundOn();
	/** Lays the window out at its final size, so that it can be centred. */
	void preCenter();
	/** The chosen resolution as "WxH". */
	String getResolution();
	void focusOnResComboBox();
	void show();
	/** Replaces the activation panel with the options panel. */
	void switchToLaunch();
	void dispose();
	void focusOnFirstInputField();
}
