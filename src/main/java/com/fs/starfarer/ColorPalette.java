/*
 * Shared marker colors held in public non-final fields. Main.INDICATOR_COLOR copies indicatorColor
 * once, so swapping this field later does not reach it.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Side colours of combat and campaign markers.
 */
public class ColorPalette {
	public static Color FRIENDLY = new Color(25, 255, 25);
	public static Color HOSTILE = new Color(255, 25, 25);
	public static Color NEUTRAL = new Color(70, 200, 255);
	public static Color allyColor = new Color(255, 210, 0);
	public static Color indicatorColor = new Color(170, 220, 255);
}
