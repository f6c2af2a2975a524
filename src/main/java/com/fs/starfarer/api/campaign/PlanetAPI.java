/*
 * A sector entity that also reports a type id and, where it is a star, a light colour override.
 */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface PlanetAPI extends SectorEntityToken {
	String getTypeId();
	/**
	 * The colour a star's light takes instead of its spec's, or null.
	 */
	Color getLightColorOverrideIfStar();
}
