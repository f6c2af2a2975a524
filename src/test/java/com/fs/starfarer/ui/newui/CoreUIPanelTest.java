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
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.coreui.FleetTabPanel;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

public class CoreUIPanelTest {

	@Test
	public void messagesOpenTheFleetTabOnThePlayersFleetAndTheIntelTabOnTheirItemAndEscapeClosesIt() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();

		CommMessage message = ui.getMessageList().addMessage(new CampaignUIImpl.TextMessage("Your fleet", Color.white),
				CommMessageAPI.MessageClickAction.FLEET_TAB, null);
		ui.getMessageList().actionPerformed(null, message.getIconButton());
		assertTrue(ui.isShowingMenu());
		assertTrue(engine.isPaused());
		// the core UI shows its title and the tab
		assertEquals(CoreUITabId.FLEET.name(), ((TextLabel) ui.getCore().getChildrenCopy().get(0)).getText());
		assertEquals(engine.getPlayerFleet().getMembers(), ((FleetTabPanel) ui.getCore().getChildrenCopy().get(1)).getFleetView().getItems());

		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_ESCAPE, '\0'));
		ui.processInput(events);
		assertFalse(ui.isShowingMenu());
		assertFalse(engine.isPaused());

		// an intel message's icon opens the intel tab on its item
		CampaignUIImpl.TextMessage intel = new CampaignUIImpl.TextMessage("A bounty", Color.white);
		engine.getIntelManager().addIntel(intel, true);
		message = ui.getMessageList().addMessage(intel, CommMessageAPI.MessageClickAction.INTEL_TAB, null);
		ui.getMessageList().actionPerformed(null, message.getIconButton());
		assertEquals(CoreUITabId.INTEL.name(), ((TextLabel) ui.getCore().getChildrenCopy().get(0)).getText());
		// the list and the item shown, its info first
		ChildContainerPanel tab = (ChildContainerPanel) ui.getCore().getChildrenCopy().get(1);
		ChildContainerPanel selected = (ChildContainerPanel) ((ChildContainerPanel) tab.getChildrenCopy().get(1)).getChildrenCopy().get(0);
		assertEquals("A bounty", ((TextLabel) selected.getChildrenCopy().get(0)).getText());
	}
}
