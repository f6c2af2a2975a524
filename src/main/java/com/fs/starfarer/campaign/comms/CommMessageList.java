/*
 * Keeps a stack of campaign comm messages on screen. Each add plays the intel's sound if it has
 * one, puts the new message first and re-lays every message upward from the bottom edge, so the
 * newest sits lowest. Each frame, messages whose shouldRemove is true are dropped and the stack is
 * re-laid. Mouse events over an active icon button are consumed, and clicking an icon button opens
 * a core UI tab or an interaction dialog, chosen by the message's click action and custom payload.
 */
package com.fs.starfarer.campaign.comms;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.List;

public class CommMessageList extends ChildContainerPanel implements ButtonListener {

	/**
	 * Vertical gap between stacked messages; also passed as a margin to the hover checks in
	 * processInputImpl.
	 */
	public static float PAD = 3f;
	
	/**
	 * Newest first: index 0 is placed at bottom offset 0.
	 */
	private List<CommMessage> messages = new ArrayList<CommMessage>();

	
	public CommMessage addMessage(IntelInfoPlugin intel) {
		return addMessage(intel, null, null);
	}
	
	public CommMessage addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action) {
		return addMessage(intel, action, null);
	}
	
	public CommMessage addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action, java.lang.Object custom) {
		CommMessage msg = new CommMessage(intel, custom, action, this);
		String sound = intel.getCommMessageSound();
		if (sound != null) {
			EffectSpawner.playSound(sound, 1f, 1f);
		}
		// Inserting at index 0 gives the new message the bottom slot. For example, with an older
		// 40-high message and PAD 3, the older one moves up to y=43.
		messages.add(0, msg);
		add(msg);
		
		// stack the messages upward from the bottom, newest first
		float curr = 0;
		for (CommMessage m : messages) {
			m.getPosition().inBL(0, curr);
			curr += m.getHeight() + PAD;
		}
		pack();
		return msg;
	}
	
	public void clear() {
		// Each child is detached from the panel before the list is emptied, since remove needs
		// each reference.
		for (CommMessage m : messages) {
			remove(m);
		}
		messages.clear();
	}
	
	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);

		boolean removed = false;
		// Loops over a copy because removing from messages while iterating it directly would throw
		// ConcurrentModificationException.
		for (CommMessage m : new ArrayList<CommMessage>(messages)) {
			if (m.shouldRemove()) {
				messages.remove(m);
				remove(m);
				removed = true;
			}
		}
		// Re-layout runs only after a removal, closing the gaps left behind.
		if (removed) {
			float curr = 0;
			for (CommMessage m : messages) {
				m.getPosition().inBL(0, curr);
				curr += m.getHeight() + PAD;
			}
			pack();
		}
	}

	@Override
	protected void processInputImpl(EventList events) {
		super.processInputImpl(events);
		
		// Reset on each input pass so the flag reflects only the current events.
		skipEntityTooltip = false;
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (!event.isMouseEvent()) continue;
			
			for (CommMessage m : messages) {
				if (m.getIconButton() != null && m.getIconButton().isActive() && 
						m.getIconButton().getPosition().containsMouse(100f, 0f, PAD, 0f)) {
					// Consuming stops other handlers from seeing a click meant for the icon; the
					// break skips the remaining messages for this event.
					event.consume();
					break;
				}
				if (m.getPosition().containsMouse(100f, 0f, PAD, 0f)) {
					skipEntityTooltip = true;
				}
			}
		}
	}
	
	/**
	 * Set by processInputImpl and read through isSkipEntityTooltip.
	 */
	public boolean skipEntityTooltip = false;
	
	public boolean isSkipEntityTooltip() {
		return skipEntityTooltip;
	}

	public void setSkipEntityTooltip(boolean skipEntityTooltip) {
		this.skipEntityTooltip = skipEntityTooltip;
	}

	
	@Override
	protected void renderImpl(float alphaMult) {
		super.renderImpl(alphaMult);
	}

	@SuppressWarnings("incomplete-switch")
	public void actionPerformed(java.lang.Object source, java.lang.Object button) {
		// Finds the message by identity of its icon button. Unknown buttons, messages with no
		// action, and actions missing from the switch do nothing.
		CommMessage target = null;
		for (CommMessage m : messages) {
			if (m.getIconButton() == button) {
				target = m;
				break;
			}
		}
		if (target == null) return;
		if (target.getAction() == null) return;
		
		java.lang.Object custom = target.getCustom();
		switch (target.getAction()) {
		case FLEET_TAB:
			CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.FLEET, custom);
			break;
		case REFIT_TAB:
			// Only a FleetMember payload is forwarded to the refit tab.
			if (custom instanceof FleetMember) {
				CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.REFIT, custom);
			} else {
				CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.REFIT);
			}
			break;
		case INTEL_TAB:
			// With no payload, the intel tab opens on the message's own intel.
			if (custom == null) {
				CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.INTEL, target.getIntel());
			} else {
				CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.INTEL, custom);
			}
			break;
		case CHARACTER_TAB:
			CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.CHARACTER);
			break;
		case INCOME_TAB:
		// Both income and colony actions open the outposts tab.
		case COLONY_INFO:
			CampaignEngine.getInstance().getCampaignUI().showCoreUITab(CoreUITabId.OUTPOSTS, custom);
			break;
		case INTERACTION_DIALOG:
			if (custom instanceof SectorEntityToken) {
				SectorEntityToken dialogEntity = (SectorEntityToken) custom;
				// get the interaction dialog associated with the custom: SectorEntityToken
		    	InteractionDialogPlugin plugin = CampaignEngine.getInstance().getModAndPluginData().pickInteractionDialogPlugin(null, dialogEntity);
		    	// A dialog opens only if a plugin was picked and no dialog is already showing.
		    	if (plugin != null) {
		    		if (!CampaignEngine.getInstance().getCampaignUI().isShowingDialog()) {
		    			CampaignEngine.getInstance().getCampaignUI().showInteractionDialog(plugin, dialogEntity);
		    		}
		    	}
			}
			break;
		}
	}
	
}
