/*
 * Keeps player intel in two ObjectRepository stores: a comm queue of pending items and the list of
 * visible intel. Each advance call, when the game is unpaused and a player fleet exists, moves
 * queued items that may now show into the visible list. Whether they may show depends on whether
 * the player is in reach of a working comm relay, unless the item is forced. Up to three new items
 * are announced, and when more than four arrive the rest go into one summary message. Items that
 * ask to be removed are then pruned from both stores.
 */
package com.fs.starfarer.campaign.comms.v2;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.impl.campaign.intel.NewMessagesIntel;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class IntelManager implements IntelManagerAPI, DoNotObfuscate {
	/**
	 * Read from settings once, in light years; caps how far a hyperspace relay can be from the
	 * fleet.
	 */
	public static final float MAX_RELAY_RANGE_IN_HYPER_IN_LY = StarfarerSettings.getFloat("maxRelayRangeInHyperspace");
	public static final float MAX_RANGE_AROUND_SYSTEM = StarfarerSettings.getFloat("commRelayRangeAroundSystem");
	
	public static final float ADD_INTERVAL_DAYS = 0.1f;

	private ObjectRepository commQueue = new ObjectRepository();
	private ObjectRepository intel = new ObjectRepository();
	
	/**
	 * Offset added to the clock timestamp when intel becomes visible; advance resets it to 0
	 * before adding a batch.
	 */
	private transient long addToTimestamp = 0;
	
	/**
	 * Recreates the intel repository if it came back null after loading; the comm queue is not
	 * checked here.
	 */
	protected Object readResolve() {
		if (intel == null) intel = new ObjectRepository();
		return this;
	}
	
	public void advance(float amount) {
		CampaignEngine engine = CampaignEngine.getInstance();
		if (engine.isPaused()) return;
		if (engine.getPlayerFleet() == null) return;

		boolean inCommRelay = isPlayerInRangeOfCommRelay();
		
		List<IntelInfoPlugin> toAdd = new ArrayList<IntelInfoPlugin>();
		// Iterates a snapshot of the queue; items already visible are skipped here and stay
		// queued.
		for (IntelInfoPlugin plugin : new ArrayList<IntelInfoPlugin>(getCommQueueInternal())) {
			boolean canAdd = plugin.canMakeVisibleToPlayer(inCommRelay) || plugin.forceAddNextFrame();
			if (canAdd) {
				if (intel.contains(plugin)) continue;
				toAdd.add(plugin);
			}
		}
		
		int maxVisible = 3;
		if (toAdd.size() > 0) {
			// Example: 5 ready items gives true, so the first 3 are announced, 2 are added
			// silently and a summary counts 2; 4 ready items are all announced with no summary.
			boolean useNewMessagesIntel = toAdd.size() > maxVisible + 1;
			addToTimestamp = 0;
			int i = 0;
			for (IntelInfoPlugin plugin : toAdd) {
				boolean silent = i >= maxVisible && useNewMessagesIntel;

				addIntel(plugin, silent);
				
				plugin.setForceAddNextFrame(false);
				// The following remove loop runs until remove returns false, so every duplicate
				// entry of the plugin leaves the queue.
				i++;
				while (commQueue.remove(plugin));
			}
			if (useNewMessagesIntel) {
				int number = toAdd.size() - maxVisible;
				NewMessagesIntel intel = new NewMessagesIntel(number);
				CampaignEngine.getInstance().getCampaignUI().addMessage(
						intel,
						CommMessageAPI.MessageClickAction.INTEL_TAB,
						"New");
			}
		}
		
		// Runs after adding, so an item made visible this frame that already reports it should be
		// removed is dropped at once.
		removeAllThatShouldBeRemoved();
	}
	
	public void clear() {
		commQueue.clear();
		intel.clear();
	}

	public void removeAllThatShouldBeRemoved() {
		// Copies the list because removeIntel changes the repository during the loop.
		for (IntelInfoPlugin intelItem : new ArrayList<IntelInfoPlugin>(intel.getList(IntelInfoPlugin.class))) {
			if (intelItem.shouldRemoveIntel()) {
				removeIntel(intelItem);
			}
		}
		for (IntelInfoPlugin intelItem : new ArrayList<IntelInfoPlugin>(getCommQueueInternal())) {
			if (intelItem.shouldRemoveIntel()) {
				removeIntel(intelItem);
			}
		}
	}

	public boolean hasIntel(IntelInfoPlugin intel) {
		return this.intel.contains(intel);
	}
	/**
	 * Compares by identity, not equals.
	 */
	public boolean hasIntelQueued(IntelInfoPlugin intel) {
		for (IntelInfoPlugin i : getCommQueueInternal()) {
			if (i == intel) return true;
		}
		return false;
	}
	
	public ObjectRepository getRepo() {
		return intel;
	}

	public List<IntelInfoPlugin> getIntel() {
		return getIntel(IntelInfoPlugin.class);
	}

	public List<IntelInfoPlugin> getIntel(Class clazz) {
		return intel.getList(clazz);
	}
	
	public IntelInfoPlugin getFirstIntel(Class clazz) {
		List<IntelInfoPlugin> list = intel.getList(clazz);
		if (list.isEmpty()) return null;
		return list.get(0);
	}
	
	/**
	 * Removes only the first identical entry and reports whether one was found.
	 */
	public boolean unqueueIntel(IntelInfoPlugin intel) {
		for (IntelInfoPlugin intelItem : getCommQueueInternal()) {
			if (intelItem == intel) {
				commQueue.remove(intelItem);
				return true;
			}
		}
		return false;
	}

	public void queueIntel(IntelInfoPlugin intel) {
		queueIntel(intel, Float.MAX_VALUE);
	}
	
	/**
	 * Removes one prior identical entry before adding, so queueing the same object twice does not
	 * leave two copies.
	 */
	public void queueIntel(IntelInfoPlugin intel, float timeLeftSec) {
		for (IntelInfoPlugin intelItem : getCommQueueInternal()) {
			if (intelItem == intel) {
				commQueue.remove(intelItem);
				break;
			}
		}
		commQueue.add(intel);
	}

	public void addIntel(IntelInfoPlugin intel) {
		addIntel(intel, false);
	}

	public void addIntel(IntelInfoPlugin intel, boolean silent) {
		addIntel(intel, silent, null);
	}
	
	public void addIntel(IntelInfoPlugin intel, boolean silent, TextPanelAPI textPanel) {
		// Adding intel that is already visible does nothing, so its timestamp and visibility
		// report are not repeated.
		if (this.intel.contains(intel)) return;
		
		SectorAPI sector = Global.getSector();
		intel.setPlayerVisibleTimestamp(sector.getClock().getTimestamp() + addToTimestamp);
		this.intel.add(intel);
		intel.reportMadeVisibleToPlayer();
		if (!silent) {
			// Without a text panel, a campaign message appears only if the plugin opts in; with a
			// panel, a tooltip is always added there instead.
			if (textPanel == null && intel.autoAddCampaignMessage()) {
				CampaignEngine.getInstance().getCampaignUI().addMessage(
						intel, CommMessageAPI.MessageClickAction.INTEL_TAB, intel);
			} else if (textPanel != null) {
				addIntelToTextPanel(intel, textPanel);
			}
		}
	}
	
	public void addIntelToTextPanel(IntelInfoPlugin intel, TextPanelAPI textPanel) {
		String sound = intel.getCommMessageSound();
		if (sound != null) {
			EffectSpawner.playSound(sound, 1, 1);
		}

		IntelTooltip tooltip = new IntelTooltip(intel, null, 350);
		textPanel.beginTooltip().addCustom(tooltip, 0f);
		textPanel.addTooltip();

	}
	
	public void removeIntel(IntelInfoPlugin intel) {
		boolean found = this.intel.remove(intel);
		// The non-short-circuit operator makes sure unqueueIntel runs even when the item was
		// visible, and reportRemovedIntel fires once if either store held it.
		found |= unqueueIntel(intel);
		if (found) {
			intel.reportRemovedIntel();
		}
	}
	
	/**
	 * Counts from visible intel of the given class, plus queued items of that class when asked.
	 */
	public int getIntelCount(Class clazz, boolean withQueuedIntel) {
		int count = 0;
		count += getIntel(clazz).size();
		if (withQueuedIntel) {
			count += getCommQueue(clazz).size();
		}
		return count;
	}

	public ObjectRepository getCommQueueRepo() {
		return commQueue;
	}
	
	public List<IntelInfoPlugin> getCommQueueInternal() {
		return commQueue.getList(IntelInfoPlugin.class);
	}
	
	public List<IntelInfoPlugin> getCommQueue() {
		return getCommQueue(IntelInfoPlugin.class);
	}
	
	public List<IntelInfoPlugin> getCommQueue(Class clazz) {
		return commQueue.getList(clazz);
	}
	
	/**
	 * Uses the player fleet; with no fleet the search returns null, so the result is false.
	 */
	public boolean isPlayerInRangeOfCommRelay() {
		SectorEntityToken relay = findNearestCommRelayToReceive(Global.getSector().getPlayerFleet());
		if (relay != null) return true;
		return false;
	}

	/**
	 * Finds the nearest relay not flagged $objectiveNonFunctional, or null if none is in reach.
	 */
	private SectorEntityToken findNearestCommRelayToReceive(SectorEntityToken from) {
		if (from == null) return null;

		Vector2f loc = from.getLocationInHyperspace();

		float unit = StarfarerSettings.getUnitsPerLightYear();
		SectorEntityToken result = null;
		float fromRange = Float.MAX_VALUE;
		if (from.isInHyperspace()) {
			for (SectorEntityToken curr : CampaignEngine.getInstance().getHyperspace().getEntitiesWithTag("comm_relay")) {
				if (curr.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional")) continue;
				float dist = Utils.getDistance(curr.getLocationInHyperspace(), loc);
				// Converts map units to light years so the result can be compared with the
				// settings ranges.
				dist /= unit;
				if (dist < fromRange && dist <= MAX_RELAY_RANGE_IN_HYPER_IN_LY) {
					fromRange = dist;
					result = curr;
				}
			}
			
			for (StarSystemAPI system : CampaignEngine.getInstance().getStarSystems()) {
				float dist = Utils.getDistance(system.getLocation(), loc);
				dist /= unit;
				// Measures from the star system's location, so a system counts only when its
				// center is within the around-system range.
				if (dist > MAX_RANGE_AROUND_SYSTEM) continue;
				List<SectorEntityToken> systemRelays = new ArrayList<SectorEntityToken>(system.getEntitiesWithTag("comm_relay"));
				for (Iterator<SectorEntityToken> iter = systemRelays.iterator(); iter.hasNext(); ) {
					SectorEntityToken curr = iter.next();
					if (curr.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional")) iter.remove();
				}
				// Systems whose relays are all non-functional are skipped.
				if (systemRelays.isEmpty()) continue;
				
				Vector2f sysLoc = system.getLocation();
				// A system beats a direct hyperspace relay only if its center is nearer, so the
				// two loops compete for the same fromRange.
				if (dist < fromRange && dist <= MAX_RANGE_AROUND_SYSTEM) {
					fromRange = dist;
					// any working relay in the system will do
					result = systemRelays.get(new Random().nextInt(systemRelays.size()));
				}
			}
		} else {
			// Outside hyperspace only relays in the fleet's own location count, with no distance
			// cap, measured in that location's own coordinates.
			LocationAPI location = from.getContainingLocation();
			for (SectorEntityToken entity : location.getEntitiesWithTag("comm_relay")) {
				if (entity.getMemoryWithoutUpdate().getBoolean("$objectiveNonFunctional")) continue;
				float dist = Utils.getDistance(from.getLocation(), entity.getLocation());
				if (dist < fromRange) {
					fromRange = dist;
					result = entity;
				}
			}
		}
		return result;
	}

}
