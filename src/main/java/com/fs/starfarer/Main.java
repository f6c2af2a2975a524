package com.fs.starfarer;

import java.awt.Color;

/**
 * The game's shared constants.
 */
public class Main {
	/**
	 * The colour of waypoint indicators.
	 */
	public static final Color INDICATOR_COLOR = ColorPalette.indicatorColor;
}
