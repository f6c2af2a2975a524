package com.fs.starfarer.campaign.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.econ.EconomyLoader;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.ui.fleet.GenericGridViewContent;
import com.fs.starfarer.campaign.ui.marketinfo.MarketCommodityPanel;
import com.fs.starfarer.coreui.TradePanel;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

public class MarketDialogTest {

	/** The views of the type under the panel, depth first. */
	private static <T> List<T> find(ChildContainerPanel panel, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (GridCellView child : panel.getChildrenCopy()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof ChildContainerPanel) found.addAll(find((ChildContainerPanel) child, type));
		}
		return found;
	}

	@Test
	public void reachingAMarketOpensItsScreenOverThePausedCampaignAndEscapeLeavesIt() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		final List<String> reports = new ArrayList<String>();
		engine.addListener((CampaignEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CampaignEventListener.class}, (p, m, a) -> {
					if (m.getName().contains("Market")) reports.add(m.getName());
					return m.getReturnType() == boolean.class ? (Object) false : null;
				}));
		CampaignState state = new CampaignState();
		engine.setListener(state);

		state.startEncounterInvolvingPlayerFleet(engine.getPlayerFleet(), (BaseCampaignEntity) engine.getEntityById("calder"));
		assertNull(ui.getDialogType());
		BaseCampaignEntity tessera = (BaseCampaignEntity) engine.getEntityById("tessera");
		state.startEncounterInvolvingPlayerFleet(engine.getPlayerFleet(), tessera);
		assertEquals(CampaignState.CampaignDialogType.MARKET, ui.getDialogType());
		MarketDialog dialog = find(ui.getDialogParent(), MarketDialog.class).get(0);
		assertEquals(tessera.getMarket().getAllCommodities().size(), find(dialog, MarketCommodityPanel.class).size());
		TradePanel trade = find(dialog, TradePanel.class).get(0);
		assertEquals(1 + ((Market) tessera.getMarket()).getSubmarkets().size(), find(trade, GenericGridViewContent.class).size());
		assertEquals(Arrays.asList("reportPlayerOpenedMarket", "reportPlayerOpenedMarketAndCargoUpdated"), reports);
		assertTrue(engine.isPaused());

		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_ESCAPE, '\0'));
		ui.processInput(events);
		assertNull(ui.getDialogType());
		assertTrue(find(ui.getDialogParent(), MarketDialog.class).isEmpty());
		assertEquals("reportPlayerClosedMarket", reports.get(2));
		assertFalse(engine.isPaused());
	}
}
