/*
 * Builds a fixed-width tooltip with two paragraphs: the system's name, then a planet count shown
 * as a highlight.
 */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.util.Misc;

/**
 * Tooltips of star systems on the maps: the system's name and its count of planets.
 */
public class StarSystemTooltipFactory {

	public static final float WIDTH = 250f;

	public static StandardTooltipV2 createTooltip(StarSystemAPI system) {
		StandardTooltipV2 tooltip = new StandardTooltipV2(WIDTH);
		tooltip.addPara(system.getNameWithLowercaseType(), 0f);
		int planets = 0;
		for (PlanetAPI planet : system.getPlanets()) {
			// Any entry that is the system's star object itself is left out of the count.
			if (planet != system.getStar()) planets++;
		}
		// The count fills the %s and is drawn in the highlight colour. Example: four planets give
		// "Planets: 4" with the 4 highlighted.
		tooltip.addPara("Planets: %s", 3f, Misc.getHighlightColor(), "" + planets);
		return tooltip;
	}
}
