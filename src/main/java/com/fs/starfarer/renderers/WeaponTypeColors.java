/*
 * Maps a weapon type to its marker colour. Every type other than ballistic, energy and missile
 * gets the grey OTHER, and so does null.
 */
package com.fs.starfarer.renderers;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

import java.awt.Color;

/**
 * The colour that marks each weapon type in the UI.
 */
public class WeaponTypeColors {

	public static final Color BALLISTIC = new Color(255, 215, 0);
	public static final Color ENERGY = new Color(70, 200, 255);
	public static final Color MISSILE = new Color(155, 255, 0);
	public static final Color OTHER = new Color(200, 200, 200);

	public static Color getColor(WeaponType type) {
		// This check must come first, because a switch on a null enum throws NullPointerException.
		if (type == null) return OTHER;
		switch (type) {
		case BALLISTIC: return BALLISTIC;
		case ENERGY: return ENERGY;
		case MISSILE: return MISSILE;
		default: return OTHER;
		}
	}
}
