/*
 * A hull's spec, carrying the ShipTypeHints values listed here.
 */
package com.fs.starfarer.api.combat;

public interface ShipHullSpecAPI {

	public static enum ShipTypeHints {
		NO_AUTO_ESCORT, CIVILIAN
	}
}
