/*
 * HUD colors in public reassignable fields. textColor and weaponArc start equal but are separate
 * objects.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * Colours of the combat HUD.
 */
public class HudColors {
	public static Color textColor = new Color(170, 220, 255);
	public static Color selectionColor = new Color(100, 255, 100);
	public static Color weaponArc = new Color(170, 220, 255);
	public static Color weaponArcOnTarget = new Color(255, 150, 50);
}
