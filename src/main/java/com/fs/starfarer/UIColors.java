/*
 * DEFAULT_TEXT starts as the same object as TEXT, but the fields are reassigned independently.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Colours of the screen UI.
 */
public class UIColors {
	public static Color TEXT = new Color(170, 220, 255);
	public static Color DEFAULT_TEXT = TEXT;
	public static Color GRID_LINE = new Color(70, 130, 160);
}
