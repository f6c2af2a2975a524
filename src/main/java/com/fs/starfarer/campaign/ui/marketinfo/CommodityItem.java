/*
 * Builds one fixed-size row from a commodity. A CommodityFlow works out the flow figures once, the
 * market supplies the unit price, and each widget is placed by its bottom-left offset. Every
 * widget sits base pixels higher when extra is on, which leaves the bottom strip free for the
 * breakdown line.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.ui.marketinfo.cdd.CommodityFlow;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.components.ListItemBase;

import java.awt.Color;

/**
 * A commodity's row in the market panel: its icon with the units available, its name, its supply,
 * demand and price, a bar pointing right while it is exported or left while it falls short, and
 * one pointing up while the stock covers the demand or down while it does not. With extra on, a
 * line below breaks the units down as the commodity flows.
 */
public class CommodityItem extends ListItemBase {

	public static final float WIDTH = 560f, HEIGHT = 46f, EXTRA_HEIGHT = 20f;
	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final Color EXPORT = new Color(100, 220, 100, 255), SHORT = new Color(230, 80, 60, 255);

	public CommodityItem(CommodityOnMarketAPI commodity, boolean extra) {
		// base is 20 with extra on and 0 without, so a row with extra is 46 + 20 = 66 tall.
		float base = extra ? EXTRA_HEIGHT : 0f;
		setSize(WIDTH, HEIGHT + base);
		CommodityFlow flow = new CommodityFlow(commodity);
		Market market = (Market) commodity.getMarket();

		ValueIconWidget icon = new ValueIconWidget(StarfarerSettings.getSpriteName("misc", "question_mark"));
		icon.setValue(commodity.getAvailable());
		add(icon).setSize(90, 30).inBL(0, base + 8);
		TextLabel name = new TextLabel(((CommoditySpec) commodity.getCommodity()).getName(), FONT, UIColors.TEXT, false, Alignment.LMID);
		add(name).setSize(110, HEIGHT).inBL(100, base);

		// The price is the market's supply price for a single unit, rounded to a whole number.
		int price = Math.round(market.getSupplyPrice(commodity.getId(), 1, true));
		String[][] values = {{"Supply", "" + commodity.getMaxSupply()}, {"Demand", "" + commodity.getMaxDemand()}, {"Price", "" + price}};
		for (int i = 0; i < values.length; i++) {
			DualLabelPanel label = new DualLabelPanel(values[i][0], values[i][1], UIColors.TEXT, Color.white);
			// The three columns are 70 wide and start 75 apart, at x 215, 290 and 365.
			add(label).setSize(70, HEIGHT - 4).inBL(215 + i * 75, base + 2);
		}

		float exported = flow.exportable + flow.exportExcess + flow.transitExcess;
		// Any exported amount wins over a shortfall: with exportable 0, excess 0, transit excess 2
		// and shortfall 5, exported is 2 and dir is 1. With nothing exported and no shortfall, dir
		// is 0 and the bar takes the SHORT colour.
		float dir = exported > 0 ? 1f : flow.shortfall > 0 ? -1f : 0f;
		HorizontalFadeBar flowBar = new HorizontalFadeBar(dir > 0 ? EXPORT : SHORT, dir);
		add(flowBar).setSize(80, 30).inBL(445, base + 8);
		// Equal values count as covered, so 5 available against a demand of 5 gives the EXPORT
		// colour.
		boolean covered = commodity.getAvailable() >= commodity.getMaxDemand();
		VerticalFadeBar levelBar = new VerticalFadeBar(covered ? EXPORT : SHORT, covered ? 1f : -1f);
		add(levelBar).setSize(20, 40).inBL(535, base + 3);

		if (extra) {
			TextLabel breakdown = new TextLabel("Local trade " + flow.localTrade + ", exportable " + flow.exportable
					+ ", excess " + flow.exportExcess + ", transit excess " + flow.transitExcess + ", shortfall "
					+ flow.shortfall + ", in reserve " + flow.reserve, FONT, UIColors.TEXT, false, Alignment.LMID);
			add(breakdown).setSize(WIDTH - 100, EXTRA_HEIGHT).inBL(100, 0);
		}
	}
}
