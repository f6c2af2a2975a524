/*
 * Follows a contract mission through the shipped sector with the campaign UI.
 * CampaignState.postIntel puts missions on the mission board. A mission becomes player intel, with
 * a message, only when the player is at one of its market's entities, and removing it from the
 * board removes that intel. The second test clicks through the intel tab, using helpers that walk
 * the UI tree for labels and buttons and click at a view's centre. The economy is loaded before
 * any intel is posted or created.
 */
package com.fs.starfarer.campaign.comms.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.econ.EconomyLoader;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ContractIntelTest {

	@Test
	public void aPostedMissionReachesThePlayerAtItsMarketAsAMessage() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		// Missions are posted from the sector file's data after the economy exists.
		CampaignState.postIntel(engine, LoadingUtils.loadJson(CampaignState.SECTOR_FILE));
		ContractIntel mission = (ContractIntel) engine.getMissionBoard().getMissions().get(0).getMission();
		Set<SectorEntityToken> at = engine.getMissionBoard().getDataForMission(mission).getAvailableAt();
		// The mission is offered at exactly the entities connected to its map location's market.
		assertEquals(new HashSet<SectorEntityToken>(mission.getMapLocation(null).getMarket().getConnectedEntities()), at);

		CampaignFleet player = engine.getPlayerFleet();
		// Far from every market, a frame adds no intel.
		player.setLocation(50000f, 50000f);
		engine.advance(0.1f, new EventList());
		assertFalse(engine.getIntelManager().hasIntel(mission));

		SectorEntityToken entity = at.iterator().next();
		((BaseLocation) player.getContainingLocation()).removeEntity(player);
		((BaseLocation) entity.getContainingLocation()).addEntity(player);
		engine.setCurrentLocation(entity.getContainingLocation());
		player.setLocation(entity.getLocation().x, entity.getLocation().y);
		engine.advance(0.1f, new EventList());
		assertTrue(engine.getIntelManager().hasIntel(mission));
		boolean shown = false;
		for (GridCellView view : ui.getMessageList().getChildrenCopy()) {
			shown |= ((CommMessage) view).getIntel() == mission;
		}
		assertTrue(shown);

		// Removing with true also takes the mission out of the player's intel.
		engine.getMissionBoard().removeMission(mission, true);
		assertFalse(engine.getIntelManager().hasIntel(mission));
	}

	@Test
	public void theIntelTabShowsAClickedMissionWhoseConfirmedAcceptRedrawsItAccepted() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		// Added straight to intel rather than through the board; it starts as new and posts a
		// message whose icon the test clicks.
		ContractIntel mission = new ContractIntel(ContractIntel.ContractType.ANALYZE_MISSON);
		engine.getIntelManager().addIntel(mission);
		assertTrue(mission.isNew());

		// the message's icon opens the intel tab on the mission, shown and no longer new
		click(ui, ((CommMessage) ui.getMessageList().getChildrenCopy().get(0)).getIconButton());
		assertFalse(mission.isNew());
		// Label texts include their leading spaces and must match exactly.
		assertTrue(texts(ui).contains("    - 45 days once accepted"));

		// Accept asks first; Cancel leaves the mission as it was, Confirm accepts it
		click(ui, button(ui, "Accept"));
		assertTrue(texts(ui).contains("Are you sure?"));
		click(ui, button(ui, "Cancel"));
		assertFalse(texts(ui).contains("Are you sure?"));
		assertTrue(texts(ui).contains("    - 45 days once accepted"));
		click(ui, button(ui, "Accept"));
		// Only Confirm accepts; the label then changes from "once accepted" to "remaining", and an
		// Abandon button appears.
		click(ui, button(ui, "Confirm"));
		assertTrue(texts(ui).contains("    - 45 days remaining"));
		assertTrue(button(ui, "Abandon") != null);

		click(ui, button(ui, "Flag as important"));
		assertTrue(mission.isImportant());
	}

	/**
	 * A left click on the middle of the view, after a frame that fades in what just opened.
	 */
	private static void click(CampaignUIImpl ui, GridCellView view) {
		ui.advance(1f);
		int x = (int) view.getPosition().getCenterX(), y = (int) view.getPosition().getCenterY();
		EventList events = new EventList();
		// A press and a release at the same point, sent together in one event list.
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, x, y, 0, '\0'));
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_UP, x, y, 0, '\0'));
		ui.processInput(events);
	}

	/**
	 * Adds the view and then, depth first, every view below it through container panels; the given
	 * list is filled in place and returned.
	 */
	private static List<GridCellView> views(GridCellView view, List<GridCellView> all) {
		all.add(view);
		if (view instanceof ChildContainerPanel) {
			for (GridCellView child : ((ChildContainerPanel) view).getChildrenCopy()) views(child, all);
		}
		return all;
	}

	/**
	 * Texts of all labels under the UI core in tree order, including those of dialogs opened over
	 * it.
	 */
	private static List<String> texts(CampaignUIImpl ui) {
		List<String> texts = new ArrayList<String>();
		for (GridCellView view : views(ui.getCore(), new ArrayList<GridCellView>())) {
			if (view instanceof TextLabel) texts.add(((TextLabel) view).getText());
		}
		return texts;
	}

	/**
	 * Returns the first button in tree order that holds a label whose text equals the given text
	 * exactly, or null when there is none, which the Abandon check relies on.
	 */
	private static Button button(CampaignUIImpl ui, String text) {
		for (GridCellView view : views(ui.getCore(), new ArrayList<GridCellView>())) {
			if (!(view instanceof Button)) continue;
			for (GridCellView part : views(view, new ArrayList<GridCellView>())) {
				if (part instanceof TextLabel && ((TextLabel) part).getText().equals(text)) return (Button) view;
			}
		}
		return null;
	}
}
