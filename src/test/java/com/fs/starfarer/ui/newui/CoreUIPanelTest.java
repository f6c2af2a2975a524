/*
 * Drives the campaign's core UI panel through CampaignUIImpl on a test sector. The first test
 * clicks message icons: a FLEET_TAB message opens the fleet tab and pauses the campaign, Escape
 * closes it and unpauses, and an INTEL_TAB message opens the intel tab on its own item. The second
 * test selects a ship in the fleet tab with a click and expects the refit tab to show that ship.
 * In the core panel, child 0 is the title label and child 1 is the open tab.
 */
package com.fs.starfarer.ui.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.fleet.FleetMemberView;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.coreui.FleetTabPanel;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class CoreUIPanelTest {

	@Test
	public void messagesOpenTheFleetTabOnThePlayersFleetAndTheIntelTabOnTheirItemAndEscapeClosesIt() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();

		CommMessage message = ui.getMessageList().addMessage(new CampaignUIImpl.TextMessage("Your fleet", Color.white),
				CommMessageAPI.MessageClickAction.FLEET_TAB, null);
		// Calling actionPerformed with the message's icon button stands in for a click on that
		// icon.
		ui.getMessageList().actionPerformed(null, message.getIconButton());
		assertTrue(ui.isShowingMenu());
		assertTrue(engine.isPaused());
		// the core UI shows its title and the tab
		assertEquals(CoreUITabId.FLEET.name(), ((TextLabel) ui.getCore().getChildrenCopy().get(0)).getText());
		// The fleet tab's view lists exactly the player fleet's members, in order.
		assertEquals(engine.getPlayerFleet().getMembers(), ((FleetTabPanel) ui.getCore().getChildrenCopy().get(1)).getFleetView().getItems());

		EventList events = new EventList();
		// Escape is sent as a key-down keyboard event with no character.
		events.add(new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_ESCAPE, '\0'));
		ui.processInput(events);
		assertFalse(ui.isShowingMenu());
		assertFalse(engine.isPaused());

		// an intel message's icon opens the intel tab on its item
		CampaignUIImpl.TextMessage intel = new CampaignUIImpl.TextMessage("A bounty", Color.white);
		// The item is first given to the intel manager and then tied to a message whose click
		// action is INTEL_TAB.
		engine.getIntelManager().addIntel(intel, true);
		message = ui.getMessageList().addMessage(intel, CommMessageAPI.MessageClickAction.INTEL_TAB, null);
		ui.getMessageList().actionPerformed(null, message.getIconButton());
		assertEquals(CoreUITabId.INTEL.name(), ((TextLabel) ui.getCore().getChildrenCopy().get(0)).getText());
		// the list and the item shown, its info first
		ChildContainerPanel tab = (ChildContainerPanel) ui.getCore().getChildrenCopy().get(1);
		// Child 1 of the tab holds the shown item; its first child panel is the selected entry,
		// and that entry's first label carries the message text.
		ChildContainerPanel selected = (ChildContainerPanel) ((ChildContainerPanel) tab.getChildrenCopy().get(1)).getChildrenCopy().get(0);
		assertEquals("A bounty", ((TextLabel) selected.getChildrenCopy().get(0)).getText());
	}

	@Test
	public void aShipClickedInTheFleetTabIsTheShipTheRefitTabShows() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		// The member at index 1 is the target of the click.
		FleetMember second = CampaignEngine.getInstance().getPlayerFleet().getMembers().get(1);
		ui.showCoreUITab(CoreUITabId.FLEET);
		// One frame of advance runs before any cell position is read.
		ui.advance(0.1f);
		FleetTabPanel fleetTab = (FleetTabPanel) ui.getCore().getChildrenCopy().get(1);
		Position cell = null;
		// Walks the fleet view's scroller children to find the cell whose item is the chosen
		// member, and keeps that cell's position.
		for (GridCellView view : ((ChildContainerPanel) fleetTab.getFleetView().getChildrenCopy().get(0)).getChildrenCopy()) {
			// the scroller's holder, its grid, the grid's cells
			for (GridCellView c : ((ChildContainerPanel) ((ChildContainerPanel) view).getChildrenCopy().get(0)).getChildrenCopy()) {
				if (((FleetMemberView) c).getItem() == second) cell = c.getPosition();
			}
		}
		// The LWJGL Mouse class keeps its position in the private static fields x and y; setting
		// them by reflection makes the polled mouse position match the click event sent below.
		Field x = Mouse.class.getDeclaredField("x"), y = Mouse.class.getDeclaredField("y");
		x.setAccessible(true);
		y.setAccessible(true);
		x.setInt(null, (int) cell.getCenterX());
		y.setInt(null, (int) cell.getCenterY());
		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, (int) cell.getCenterX(), (int) cell.getCenterY(), 0, '\0'));
		ui.processInput(events);

		ui.showCoreUITab(CoreUITabId.REFIT);
		ChildContainerPanel tab = (ChildContainerPanel) ui.getCore().getChildrenCopy().get(1);
		// The refit tab's first label names the hull with " class" after it, which ties the tab to
		// the ship that was clicked.
		assertTrue(((TextLabel) tab.getChildrenCopy().get(0)).getText().contains(second.getHullSpec().getHullName() + " class"));
	}
}
