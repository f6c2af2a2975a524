/*
 * Drives the market screen in a sector built with a UI. An encounter with a market entity opens
 * the market dialog, builds its commodity and cargo panels, reports to listeners and pauses the
 * campaign, and Escape closes it again and unpauses. find walks the UI tree to reach the panels.
 * openTessera and submarket hold the setup shared by the cargo tests, which move stacks with the
 * trade panel's transfer handler.
 */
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
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.CargoData;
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
			// The search also goes into views that matched, so a container of the wanted type is
			// listed before any matches nested inside it.
			if (child instanceof ChildContainerPanel) found.addAll(find((ChildContainerPanel) child, type));
		}
		return found;
	}

	@Test
	public void reachingAMarketOpensItsScreenOverThePausedCampaignAndEscapeLeavesIt() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		// The economy file is loaded before any encounter, because the market and submarket counts
		// checked below are read from it.
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		final List<String> reports = new ArrayList<String>();
		// A dynamic proxy acts as the listener. It records, in call order, the name of every
		// method whose name contains "Market", answers false to methods that return boolean, and
		// answers null to all others.
		engine.addListener((CampaignEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CampaignEventListener.class}, (p, m, a) -> {
					if (m.getName().contains("Market")) reports.add(m.getName());
					return m.getReturnType() == boolean.class ? (Object) false : null;
				}));
		CampaignState state = new CampaignState();
		engine.setListener(state);

		// An encounter with calder must leave the dialog type null, while the encounter with
		// tessera below opens the market screen.
		state.startEncounterInvolvingPlayerFleet(engine.getPlayerFleet(), (BaseCampaignEntity) engine.getEntityById("calder"));
		assertNull(ui.getDialogType());
		BaseCampaignEntity tessera = (BaseCampaignEntity) engine.getEntityById("tessera");
		state.startEncounterInvolvingPlayerFleet(engine.getPlayerFleet(), tessera);
		assertEquals(CampaignState.CampaignDialogType.MARKET, ui.getDialogType());
		MarketDialog dialog = find(ui.getDialogParent(), MarketDialog.class).get(0);
		// The dialog shows exactly one commodity panel for each commodity the market has.
		assertEquals(tessera.getMarket().getAllCommodities().size(), find(dialog, MarketCommodityPanel.class).size());
		TradePanel trade = find(dialog, TradePanel.class).get(0);
		// The trade panel holds one more cargo grid than the market has submarkets; with 3
		// submarkets that would be 4 grids.
		assertEquals(1 + ((Market) tessera.getMarket()).getSubmarkets().size(), find(trade, GenericGridViewContent.class).size());
		// Opening the market sends exactly these two reports, in this order.
		assertEquals(Arrays.asList("reportPlayerOpenedMarket", "reportPlayerOpenedMarketAndCargoUpdated"), reports);
		assertTrue(engine.isPaused());

		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_ESCAPE, '\0'));
		ui.processInput(events);
		assertNull(ui.getDialogType());
		assertTrue(find(ui.getDialogParent(), MarketDialog.class).isEmpty());
		// Closing the market adds a third report after the two sent on opening.
		assertEquals("reportPlayerClosedMarket", reports.get(2));
		assertFalse(engine.isPaused());
	}

	/** The cargo tab of Tessera's market screen, opened as the player's fleet reaches the planet. */
	private static TradePanel openTessera() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		// Unlike the first test, this CampaignState is not set as the engine's listener before the
		// encounter.
		new CampaignState().startEncounterInvolvingPlayerFleet(engine.getPlayerFleet(), (BaseCampaignEntity) engine.getEntityById("tessera"));
		return find(ui.getDialogParent(), TradePanel.class).get(0);
	}

	/**
	 * Searches tessera's submarkets in order and returns the first with this spec id, or null if
	 * none has it.
	 */
	private static Submarket submarket(String specId) {
		for (Submarket sub : ((Market) CampaignEngine.getInstance().getEntityById("tessera").getMarket()).getSubmarkets()) {
			if (sub.getSpecId().equals(specId)) return sub;
		}
		return null;
	}

	@Test
	public void theOpenMarketsHoldCarriesTheUnitsItsMarketListsAsAvailable() throws Exception {
		openTessera();
		Submarket open = submarket("open_market");
		int crew = open.getMarket().getCommodityData("crew").getAvailable();
		assertTrue(crew > 0);
		// The open market's hold holds as much crew as its market lists as available, and the test
		// first makes sure that amount is above zero.
		assertEquals(crew, open.getCargo().getCrew());
		assertEquals(0f, submarket("storage").getCargo().getCrew(), 0f);
	}

	@Test
	public void aStackTakenFromASubmarketsHoldLeavesIt() throws Exception {
		TradePanel trade = openTessera();
		CargoData storage = submarket("storage").getCargo();
		// The storage hold starts empty, so these 98 supplies become its first stack. The whole
		// stack is picked up and dropped into the open market's hold.
		storage.addSupplies(98);
		trade.getTransferHandler().pickUp(storage.getStacks().get(0));
		trade.getTransferHandler().dropInto(submarket("open_market").getCargo());
		assertTrue(storage.isEmpty());
		assertEquals(98f, submarket("open_market").getCargo().getSupplies(), 0f);
	}
}
