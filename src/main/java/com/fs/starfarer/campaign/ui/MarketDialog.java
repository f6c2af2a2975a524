/*
 * Builds the market screen in its constructor and runs its life through show and dismiss. The
 * constructor stacks the info panel at the top, the trade panel just above a strip of three
 * buttons, and wires the buttons back to actionPerformed. Show reports the opening to the engine,
 * lets every submarket fill its hold, opens the cargo tab and then reports a second time. Dismiss
 * closes the cargo tab before the base dismiss runs, and reports the closing last.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.ui.marketinfo.LabeledButton;
import com.fs.starfarer.campaign.ui.marketinfo.MarketInfoPanel;
import com.fs.starfarer.coreui.CampaignDataSource;
import com.fs.starfarer.coreui.TradePanel;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.DialogPanel;

import java.awt.Color;

/**
 * The market screen, shown when the player's fleet reaches a market's planet or station: the
 * market's commodities and industries above the cargo tab, where cargo moves between the fleet's
 * hold and the market's. Its buttons open the core UI's fleet and refit tabs over it, or leave;
 * Escape leaves too. Opening it steps the economy and tells the listeners; leaving tells them too.
 */
public class MarketDialog extends DialogPanel implements ButtonListener {

	public static final float WIDTH = 960f, HEIGHT = 700f, TRADE_HEIGHT = 220f, BUTTON_HEIGHT = 30f;
	public static final String FONT = "graphics/fonts/insignia21LTaa.fnt";

	private CampaignEngine engine;
	private Market market;
	private TradePanel trade;
	private Button fleet, refit, leave;

	public MarketDialog(ChildContainerPanel parent, Dialog.DismissListener listener, CampaignEngine engine, Market market) {
		super(parent, listener);
		this.engine = engine;
		this.market = market;
		// The dialog is at most 960 by 700 and stays 20 pixels smaller than the parent in each
		// direction, so an 800-wide parent gives a width of min(960, 780) = 780.
		setSize(Math.min(WIDTH, parent.getWidth() - 20f), Math.min(HEIGHT, parent.getHeight() - 20f));
		setBackgroundDimAmount(0.5f);
		ChildContainerPanel inner = getInnerPanel();
		float w = inner.getWidth(), h = inner.getHeight();
		// The info panel takes whatever height the trade panel, the button strip and 30 pixels of
		// gaps leave; an inner panel 700 high gives 700 - 220 - 30 - 30 = 420.
		float infoHeight = h - TRADE_HEIGHT - BUTTON_HEIGHT - 30f;
		MarketInfoPanel info = new MarketInfoPanel(market, w - 20f, infoHeight);
		inner.add(info).inTL(10f, 10f);
		trade = new TradePanel(w - 20f, TRADE_HEIGHT, market);
		trade.setPlugin(new CampaignDataSource(engine));
		inner.add(trade).inBL(10f, BUTTON_HEIGHT + 10f);
		fleet = LabeledButton.createButton("Fleet", FONT, Color.white, this);
		refit = LabeledButton.createButton("Refit", FONT, Color.white, this);
		leave = LabeledButton.createButton("Leave", FONT, Color.white, this);
		inner.add(fleet).inBL(10f, 5f);
		// Refit starts 20 pixels past Fleet's right edge, since Fleet starts at 10; Leave is
		// pinned to the right side with a 10-pixel margin.
		inner.add(refit).inBL(30f + fleet.getWidth(), 5f);
		inner.add(leave).inBL(w - 10f - leave.getWidth(), 5f);
	}

	/**
	 * The economy steps as the market opens; the submarkets' holds are filled before the cargo tab
	 * shows them.
	 */
	@Override
	public void show(float xFraction, float yFraction) {
		super.show(xFraction, yFraction);
		// The first report comes before the holds are filled, and the second only after the holds
		// and the cargo tab are ready, so only listeners of the second see the refreshed cargo.
		engine.reportPlayerOpenedMarket(market);
		for (Submarket sub : market.getSubmarkets()) {
			sub.getPlugin().fillHoldForPlayer();
		}
		trade.tabOpened();
		engine.reportPlayerOpenedMarketAndCargoUpdated(market);
	}

	/**
	 * A stack still in hand goes back to its hold.
	 */
	@Override
	public void dismiss(int option) {
		// With no parent there is nothing to dismiss, so the cargo tab is not closed and the
		// closing is not reported.
		if (getParent() == null) return;
		trade.tabClosed();
		super.dismiss(option);
		engine.reportPlayerClosedMarket(market);
	}

	public void actionPerformed(Object source, Object button) {
		if (button == fleet) {
			engine.getCampaignUI().showCoreUITab(CoreUITabId.FLEET);
		} else if (button == refit) {
			engine.getCampaignUI().showCoreUITab(CoreUITabId.REFIT);
		} else if (button == leave) {
			// Leaving goes through dismiss with option 0, so it takes the same path as any other
			// dismissal.
			dismiss(0);
		}
	}
}
