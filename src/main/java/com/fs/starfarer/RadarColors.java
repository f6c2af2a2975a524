/*
 * One public reassignable field holding the radar's default color.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Colours of the combat radar.
 */
public class RadarColors {
	public static Color DEFAULT_COLOR = new Color(100, 255, 100);
}
