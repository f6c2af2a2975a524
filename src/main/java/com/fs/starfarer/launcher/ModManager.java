/*
 * Scans the mods folder once, when the lazily created singleton is first requested, into a list of
 * ModSpec sorted by folder. It also loads the set of enabled ids from enabled_mods.json. Queries
 * match mods to that set by id, and setEnabled changes the set and rewrites the whole file each
 * time. A folder that fails to read is logged and skipped, and the scan goes on. pickShipAIPlugin
 * chooses a ship's combat AI and uses none of this state.
 */
package com.fs.starfarer.launcher;

import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.ai.FighterAI;
import com.fs.starfarer.combat.ai.OmniShieldControlAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.LoadingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mods found under ./mods, one folder each with a mod_info.json, and which of them are
 * enabled. The enabled ids are kept in mods/enabled_mods.json.
 */
public class ModManager {
	private static Logger log = Logger.getLogger(ModManager.class);
	
	public static final String MODS_DIR = "mods";
	public static final String MOD_INFO = "mod_info.json";
	public static final String ENABLED_MODS = "enabled_mods.json";
	
	/**
	 * A mod: mod_info.json {"id", "name", "replace":[paths the mod fully overrides]}.
	 */
	public static class ModSpec {
		private String id;
		private String name;
		private String path;
		/**
		 * Entries of the "replace" array, kept as given; empty when that key is absent.
		 */
		private Set<String> fullOverrides = new HashSet<String>();
		
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		/** The mod's folder. */
		public String getPath() {
			return path;
		}
		public Set<String> getFullOverrides() {
			return fullOverrides;
		}
	}
	
	private static ModManager instance;
	
	/**
	 * synchronized so that two threads asking at the same time cannot each build an instance and
	 * scan.
	 */
	public static synchronized ModManager getInstance() {
		if (instance == null) instance = new ModManager();
		return instance;
	}
	
	/**
	 * Reads the mod in the folder, or null when it holds no mod_info.json.
	 */
	public static ModSpec loadSpec(File folder) throws IOException, JSONException {
		File info = new File(folder, MOD_INFO);
		if (!info.isFile()) return null;
		JSONObject json = LoadingUtils.parseJson(info.getPath(), LoadingUtils.readAll(new FileInputStream(info)));
		ModSpec spec = new ModSpec();
		// id defaults to the folder name and name to the id, so a mod_info.json holding only {}
		// still yields a usable spec.
		spec.id = json.optString("id", folder.getName());
		spec.name = json.optString("name", spec.id);
		spec.path = folder.getPath();
		JSONArray replace = json.optJSONArray("replace");
		// The null test sits in the loop condition, so a missing "replace" simply adds nothing.
		for (int i = 0; replace != null && i < replace.length(); i++) {
			spec.fullOverrides.add(replace.getString(i));
		}
		return spec;
	}
	
	private List<ModSpec> mods = new ArrayList<ModSpec>();
	private Set<String> enabled = new LinkedHashSet<String>();
	
	private ModManager() {
		// listFiles gives null when mods is missing or is not a directory, which leaves no mods
		// and nothing enabled.
		File[] folders = new File(MODS_DIR).listFiles();
		if (folders == null) return;
		// Sorting by path fixes the order in which getAvailableMods and getEnabledMods report
		// mods.
		Arrays.sort(folders);
		for (File folder : folders) {
			try {
				// Plain files in mods, enabled_mods.json among them, have no mod_info.json beneath
				// them and come back null, so they are skipped.
				ModSpec spec = loadSpec(folder);
				if (spec != null) mods.add(spec);
			} catch (Exception e) {
				log.error("Could not read the mod in [" + folder + "]", e);
			}
		}
		File file = new File(MODS_DIR, ENABLED_MODS);
		if (!file.isFile()) return;
		try {
			// Expects {"enabledMods": [ids]}; ids without a matching folder stay in the set and
			// are written back by setEnabled.
			JSONArray ids = LoadingUtils.parseJson(file.getPath(), LoadingUtils.readAll(new FileInputStream(file))).getJSONArray("enabledMods");
			for (int i = 0; i < ids.length(); i++) {
				enabled.add(ids.getString(i));
			}
		} catch (Exception e) {
			// If reading fails partway through, the ids read before the failure stay enabled.
			log.error("Could not read [" + file + "]", e);
		}
	}
	
	public List<ModSpec> getAvailableMods() {
		// A copy, so callers cannot reorder or shrink the scanned list.
		return new ArrayList<ModSpec>(mods);
	}
	
	/** The enabled mods, in the order of their folders. */
	public List<ModSpec> getEnabledMods() {
		List<ModSpec> result = new ArrayList<ModSpec>();
		for (ModSpec spec : mods) {
			// Two folders that share an id are enabled or disabled together.
			if (enabled.contains(spec.getId())) result.add(spec);
		}
		return result;
	}
	
	public boolean isEnabled(String id) {
		return enabled.contains(id);
	}
	
	/** Enables or disables the mod and saves the enabled set for the next start. */
	public void setEnabled(String id, boolean enable) throws IOException, JSONException {
		// Adding an id that is already present, or removing one that is absent, leaves the set
		// unchanged but still rewrites the file.
		if (enable) enabled.add(id);
		else enabled.remove(id);
		JSONObject json = new JSONObject();
		// The LinkedHashSet keeps ids in the order they were read or enabled, so the file lists
		// them that way.
		json.put("enabledMods", new JSONArray(enabled));
		LoadingUtils.writeFile(json.toString(2), new File(MODS_DIR, ENABLED_MODS).getPath(), true);
	}

	/**
	 * The AI that flies a ship of the battle: a fighter flies with its wing, a ship fixed in place
	 * or held in a station's slot only works its shield, any other ship flies on its own. The
	 * member may be null.
	 */
	public ShipAIPlugin pickShipAIPlugin(FleetMember member, Ship ship) {
		// The wing test comes first, so a wing member always gets FighterAI even when it also has
		// a fixed location.
		if (ship.getWing() != null) return new FighterAI(ship, ship.getWing());
		if (ship.getFixedLocation() != null || ship.getStationSlot() != null) {
			return new OmniShieldControlAI(ship, new ShipwideAIFlags());
		}
		return new BasicShipAI(ship);
	}
}
