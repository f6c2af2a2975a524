/*
 * Keeps a persistent key-value map and an ordered list of plugins. Each pick method walks the list
 * from the end and returns the first non-null answer; a null return means no plugin answered.
 * addPlugin drops any plugin with the same id before appending, so re-adding a plugin moves it to
 * the end, where it is asked first.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.PluginPickerAPI;
import com.fs.starfarer.api.campaign.ReputationActionResponsePlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The campaign plugins mods register, and the data they keep in the save. When plugins are asked
 * to handle something, the one registered last that answers wins, so a mod overrides the core.
 */
public class ModAndPluginData implements PluginPickerAPI, DoNotObfuscate {

	/**
	 * Returned directly, so callers change the saved map itself.
	 */
	private Map<String, Object> persistentData = new HashMap<String, Object>();
	private List<CampaignPlugin> plugins = new ArrayList<CampaignPlugin>();

	public Map<String, Object> getPersistentData() {
		return persistentData;
	}

	public List<CampaignPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * A plugin with the same id replaces the one registered before it.
	 */
	public void addPlugin(CampaignPlugin plugin) {
		// Removing first means that re-adding an id places it last, which gives it the highest
		// priority.
		removePlugin(plugin.getId());
		plugins.add(plugin);
	}

	public void removePlugin(String id) {
		Iterator<CampaignPlugin> iter = plugins.iterator();
		while (iter.hasNext()) {
			// Removes every plugin with a matching id; the iterator's remove keeps the loop valid
			// while it deletes.
			if (iter.next().getId().equals(id)) iter.remove();
		}
	}

	public InteractionDialogPlugin pickInteractionDialogPlugin(Object param, SectorEntityToken entity) {
		// Walks from newest to oldest. Example: with the core plugin at index 0 and a mod's at
		// index 1, the mod is asked first, and the core is asked only if the mod returns null.
		for (int i = plugins.size() - 1; i >= 0; i--) {
			InteractionDialogPlugin pick = plugins.get(i).pickInteractionDialogPlugin(param, entity);
			if (pick != null) return pick;
		}
		return null;
	}

	public ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, String factionId) {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			ReputationActionResponsePlugin pick = plugins.get(i).pickReputationActionResponsePlugin(action, factionId);
			if (pick != null) return pick;
		}
		return null;
	}

	/**
	 * Same order as the faction-id overload, but the plugins are asked about a person.
	 */
	public ReputationActionResponsePlugin pickReputationActionResponsePlugin(Object action, PersonAPI person) {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			ReputationActionResponsePlugin pick = plugins.get(i).pickReputationActionResponsePlugin(action, person);
			if (pick != null) return pick;
		}
		return null;
	}
}
