/*
 * Writes a tooltip for an entity with a market: a title line in the owner's colour, then a line
 * built from the market's size and faction.
 */
package com.fs.starfarer.coreui.map;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

/**
 * The map tooltip of an entity with a market: its name in the owner's colour, the colony size and
 * the owner.
 */
public class MarketTooltipMaker {

	public static void addMarketTooltip(SectorEntityToken entity, MarketAPI market, TooltipMakerAPI tooltip, boolean magnet) {
		tooltip.addPara(entity.getName(), market.getFaction().getBaseUIColor(), 0f);
		// Both %s values are highlighted, the size as a string and the faction's display name,
		// with a pad of 3 above the paragraph.
		tooltip.addPara("Size %s colony, controlled by %s", 3f, Misc.getHighlightColor(),
				Misc.getHighlightColor(), "" + market.getSize(), market.getFaction().getDisplayName());
	}
}
