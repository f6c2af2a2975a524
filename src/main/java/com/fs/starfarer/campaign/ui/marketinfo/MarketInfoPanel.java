/*
 * Builds a title, one MarketCommodityPanel for each market commodity, and an IndustryListPanel to
 * the right of them. The commodity rows are also kept in a list so they can be restacked, and
 * their positions are recomputed every frame from each row's current height.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.ui.ParentUI;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * A market at a glance: its name, faction and size, a row for each of its commodities, and its
 * industries beside them.
 */
public class MarketInfoPanel extends ChildContainerPanel implements ParentUI {

	public static final float TITLE_HEIGHT = 30f, ROW_PAD = 4f;

	private MarketAPI market;
	private List<MarketCommodityPanel> rows = new ArrayList<MarketCommodityPanel>();

	public MarketInfoPanel(MarketAPI market, float width, float height) {
		super(width, height);
		this.market = market;
		TextLabel title = new TextLabel(market.getName() + ", " + market.getFaction().getDisplayName() + ", size " + market.getSize(),
				"graphics/fonts/insignia21LTaa.fnt", market.getFaction().getBaseUIColor(), false, Alignment.LMID);
		add(title).setSize(width, TITLE_HEIGHT).inTL(0, 0);
		// Rows follow the order that getAllCommodities returns.
		for (CommodityOnMarketAPI commodity : market.getAllCommodities()) {
			MarketCommodityPanel row = new MarketCommodityPanel(this, commodity);
			rows.add(row);
			add(row);
		}
		layoutRows();
		// The industry list starts 20 px right of a commodity row, at x 580, and fills the
		// remaining width.
		float x = CommodityItem.WIDTH + 20f;
		add(new IndustryListPanel(market, width - x)).inTL(x, TITLE_HEIGHT);
	}

	/**
	 * The rows stack down from the title, each as tall as it is now.
	 */
	private void layoutRows() {
		float y = TITLE_HEIGHT;
		for (MarketCommodityPanel row : rows) {
			row.getPosition().inTL(0, y);
			// For example, rows 46 and 66 tall go at y 30 and 80, and a third row would start at
			// 150.
			y += row.getHeight() + ROW_PAD;
		}
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		// Restacking every frame keeps the rows from overlapping or leaving gaps if a row changes
		// height.
		layoutRows();
	}
}
