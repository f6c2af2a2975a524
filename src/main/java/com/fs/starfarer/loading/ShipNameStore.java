/*
 * Keeps a pool of ship names loaded from a merged JSON file whose keys are group names and whose
 * values are name arrays, and hands out random names, optionally drawn from one group and
 * prefixed. Each distinct name is stored once: whichever group loads it first keeps it, and later
 * repeats, within or across groups, are dropped. Every pick raises a per-name use count; when
 * numberDuplicates is on, repeated picks get an ordinal suffix. loadNames must run before picking,
 * since the pickers index straight into these lists.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.util.Ordinals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipNameStore {
	// when set, a name picked more than once gets an ordinal suffix
	public static boolean numberDuplicates = false;
	private static org.apache.log4j.Logger log = Logger.getLogger(ShipNameStore.class);
	
	/**
	 * One entry per distinct name; useCount counts picks from all callers and is never reset by
	 * this class.
	 */
	private static class NameEntry {
		String name;
		int useCount;
		
		private NameEntry(String name) {
			this.name = name;
		}
	}
	
	private static Map<String, NameEntry> nameEntries = new HashMap<String, NameEntry>();
	private static List<String> allNames = new ArrayList<String>();
	private static Map<String, List<String>> namesByGroup = new HashMap<String, List<String>>();
	
	public static void loadNames() throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadMergedJson("data/strings/ship_names.json");
		
		String [] groups = JSONObject.getNames(json);
		for (String group : groups) {
			loadGroup(json, group);
		}
		
		log.info(String.format("Loaded %d total ship names", allNames.size()));
	}
	
	private static void loadGroup(JSONObject json, String group) throws JSONException {
		JSONArray namesList = json.getJSONArray(group);
		int loaded = 0;
		// An existing list is reused, so loading a group again appends new names instead of
		// replacing them.
		List<String> groupList = namesByGroup.get(group);
		if (groupList == null) {
			groupList = new ArrayList<String>();
			namesByGroup.put(group, groupList);
		}
		
		for (int i = 0; i < namesList.length(); i++) {
			String curr = namesList.getString(i);
			NameEntry e = new NameEntry(curr);
			
			if (!nameEntries.containsKey(e.name)) {
				nameEntries.put(e.name, e);
				allNames.add(e.name);
				groupList.add(e.name);
				loaded++;
			}
		}
		
		log.info(String.format("Loaded %d ship names for group %s", loaded, group));
	}
	
	public static String getRandomShipName(Ship ship) {
		return getRandomShipNameWithPrefix(ship, "ISS");
	}
	
	public static String getRandomShipNameInGroup(Ship ship, String prefix, String group) {
		List<String> toSelectFrom;
		// Null, "all" in any case, or a group not in the map falls back to every name. The map
		// lookup itself is case-sensitive.
		if (group == null || group.toLowerCase().equals("all") || !namesByGroup.containsKey(group)) {
			toSelectFrom = allNames;
		} else {
			toSelectFrom = namesByGroup.get(group);
		}
		return pickShipName(ship, prefix, toSelectFrom);
	}
	
	
	public static String getRandomShipNameWithPrefix(Ship ship, String prefix) {
		return pickShipName(ship, prefix, allNames);
	}
	private static String pickShipName(Ship ship, String prefix, List<String> from) {
		// The list must be non-empty, since an empty one makes get(0) throw.
		int roll = (int) (Math.random() * from.size());
		String name = from.get(roll);
		NameEntry e = nameEntries.get(name);
		e.useCount++;
	
		// A third pick of one name with prefix "ISS" and numbering on yields "ISS", the name, then
		// Ordinals.toOrdinal(3).
		if ("".equals(prefix) || prefix == null) {
			if (e.useCount != 1 && numberDuplicates) {
				return e.name + " " + Ordinals.toOrdinal(e.useCount);
			}
			return e.name;
		} else {
			if (e.useCount != 1 && numberDuplicates) {
				return prefix + " " + e.name + " " + Ordinals.toOrdinal(e.useCount);
			}
			return prefix + " " + e.name;
		}
	}
	
	
	/**
	 * Set only while getRandomFleetMemberName runs, so pickFleetMemberName can use it; it is null
	 * at all other times.
	 */
	private static Random rng = null;
	public static String getRandomFleetMemberName(FleetMember member, Random rng, String prefix, String group) {
		ShipNameStore.rng = rng;
		List<String> toSelectFrom;
		if (group == null || group.toLowerCase().equals("all") || !namesByGroup.containsKey(group)) {
			toSelectFrom = allNames;
		} else {
			toSelectFrom = namesByGroup.get(group);
		}
		String name =  pickFleetMemberName(member, prefix, toSelectFrom);
		ShipNameStore.rng = null;
		return name;
	}
	public static String getFleetMemberName(FleetMember member, String prefix) {
		return pickFleetMemberName(member, prefix, allNames);
	}
	public static String pickFleetMemberName(FleetMember member, String prefix, List<String> from) {
		// Fighter wings are named from hull and variant names, e.g. "X Y Wing", without touching
		// the pool or any use count.
		if (member != null && member.isFighterWing()) {
			HullVariantSpec variant = member.getVariant();
			return variant.getHullSpec().getHullName() + " " + variant.getDisplayName() + " Wing";
		}
		// a caller-supplied random, if set, replaces Math.random and disables duplicate numbering
		int roll = (int) (Math.random() * from.size());
		// With a seeded Random, the same seed and list give the same pick.
		if (rng != null) roll = rng.nextInt(from.size());
		
		String name = from.get(roll);
		NameEntry e = nameEntries.get(name);
		e.useCount++;
		
		if ("".equals(prefix) || prefix == null) {
			// The rng check means seeded picks never get ordinals, although their use count still
			// rises.
			if (e.useCount != 1 && numberDuplicates && rng == null) {
				return e.name + " " + Ordinals.toOrdinal(e.useCount);
			}
			return e.name;
		} else {
			if (e.useCount != 1 && numberDuplicates && rng == null) {
				return prefix + " " + e.name + " " + Ordinals.toOrdinal(e.useCount);
			}
			return prefix + " " + e.name;
		}
	}
}
