/*
 * Lays out the heading and one line per visible entry from the top down in fixed 20 px steps. It
 * then sizes the panel to fit and anchors the heading's tooltip by the final height. The tooltip
 * is prepared first, so its own height enters the offset.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.PopulationAndInfrastructure;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.TextLabel;

/**
 * A market's industries and structures, one to a line, under a heading with the number of
 * industries against the limit for the colony's size; the heading's tooltip explains the limit.
 */
public class IndustryListPanel extends ChildContainerPanel {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final float LINE_HEIGHT = 20f, TOOLTIP_WIDTH = 400f;

	private MarketAPI market;

	public IndustryListPanel(MarketAPI market, float width) {
		this.market = market;
		int count = 0;
		for (Industry industry : market.getIndustries()) {
			// The count takes only industries, while the lines below also list structures.
			if (industry.isIndustry()) count++;
		}
		TextLabel heading = new TextLabel("Industries: " + count + " of " + PopulationAndInfrastructure.getMaxIndustries(market.getSize()),
				FONT, UIColors.TEXT, false, Alignment.LMID);
		IndustryLimitTooltip tooltip = new IndustryLimitTooltip(TOOLTIP_WIDTH, false, market);
		heading.setTooltip(0.2f, tooltip);
		float y = 0;
		add(heading).setSize(width, LINE_HEIGHT).inTL(0, y);
		for (Industry industry : market.getIndustries()) {
			if (industry.isHidden()) continue;
			// y is advanced before each line, so the first entry sits one row under the heading;
			// with 3 visible entries y ends at 60 and the panel is 80 tall.
			y += LINE_HEIGHT;
			TextLabel line = new TextLabel("    " + industry.getCurrentName(), FONT, java.awt.Color.white, false, Alignment.LMID);
			add(line).setSize(width, LINE_HEIGHT).inTL(0, y);
		}
		setSize(width, y + LINE_HEIGHT);
		// the tooltip shows below the list, flush with its right edge, as the list sits at the top right
		tooltip.beforeShowing();
		heading.setTooltipPositionRelativeToAnchor(width / 2f - TOOLTIP_WIDTH, -(y + LINE_HEIGHT * 1.5f + tooltip.getHeight()), heading);
	}
}
