/*
 * A public non-final field, so any code may swap this color.
 */
package com.fs.starfarer;

import java.awt.Color;

/**
 * The colour of bounties whose faction is gone.
 */
public class BountyColors {
	public static Color NO_FACTION = new Color(255, 140, 40);
}
