/*
 * One public reassignable field holding the mission indicator color.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Colours of the campaign map indicators.
 */
public class IndicatorColors {
	public static Color missionIndicator = new Color(255, 210, 0);
}
