/*
 * Builds weighted lists of ship and fighter-wing variant ids, grouped by name, from a JSON object
 * whose top-level keys are group names. The JSON constructor fills each VariantGroup with
 * VariantEntry weights and up to two Fallback picks, and can inherit entries and fallbacks from
 * the same-named group in the table held by VariantGroupRegistry. Each directly listed variant is
 * also recorded under its hull id in variantsByHull. Groups can be built or edited later through
 * getOrCreateGroup and the VariantGroup mutators.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.loading.RoleEntryAPI;
import com.fs.starfarer.api.util.ListMap;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetVariantTable {
	
	/**
	 * A single variant id with its weight, kept apart from a group's regular entries and set by
	 * the "fallback" or "fallback2" keys.
	 */
	public static class Fallback {
		private String variantId;
		private float weight;
		
		public Fallback(String variantId, float weight) {
			this.variantId = variantId;
			this.weight = weight;
		}

		public String getVariantId2() {
			return variantId;
		}

		public float getWeight2() {
			return weight;
		}
	}
	
	public static class VariantEntry implements RoleEntryAPI {
		private String variantId;
		private float weight;

		public VariantEntry(String variantId, float weight) {
			this.variantId = variantId;
			this.weight = weight;
			
			// the looked-up specs are not used further
			if (variantId.endsWith("_wing")) {
				// A wing id resolves in two steps: first the wing spec, then the hull variant
				// named by that wing.
				FighterWingSpec wing = SpecStore.getSpec(FighterWingSpec.class, variantId);
				HullVariantSpec spec = SpecStore.getSpec(HullVariantSpec.class, wing.getVariantId());
			} else {
				HullVariantSpec spec = SpecStore.getSpec(HullVariantSpec.class, variantId);
			}
		}

		public String getVariantId() {
			return variantId;
		}

		public float getWeight() {
			return weight;
		}
		
		public void setVariantId(String variantId) {
			this.variantId = variantId;
		}

		public void setWeight(float weight) {
			this.weight = weight;
		}

		/**
		 * Wing status rests only on the "_wing" suffix, and a null id counts as not a wing.
		 */
		public boolean isFighterWing() {
			return variantId != null && variantId.endsWith("_wing");
		}
		
		/**
		 * The fleet-point cost comes from the wing spec for wing ids and from the variant's hull
		 * spec otherwise, so two variants of one hull cost the same.
		 */
		public float getFPCost() {
			float fp = 0;
			if (isFighterWing()) {
				fp = FighterWingSpecRegistry.getFighterWingSpec(variantId).getFleetPoints();
			} else {
				fp = HullVariantIndex.getHullVariant(variantId).getHullSpec().getFleetPoints();
			}
			return fp;
		}
	}
	
	private Map<String, VariantGroup> groups = new HashMap<String, VariantGroup>();
	/**
	 * Maps each hull id to its distinct variant ids. It is filled only from entries listed
	 * directly in the loaded JSON; entries copied through includeDefault are not added.
	 */
	private ListMap<String> variantsByHull = new ListMap<String>();
	
	public FleetVariantTable() {
	}
	
	/**
	 * All variants found in this table, referenced by hull id.
	 */
	public ListMap<String> getVariantsByHull() {
		return variantsByHull;
	}

	/**
	 * Every top-level key except "doctrine" becomes one group. Inside a group, "includeDefault",
	 * "fallback" and "fallback2" are control keys, and every other key is a variant id mapped to
	 * its weight. For example, {"g": {"includeDefault": true, "x_v": 3}} yields copies of the
	 * registry table's "g" entries plus x_v at weight 3.
	 */
	public FleetVariantTable(JSONObject json) throws JSONException {
		JSONArray names = json.names();
		for (int i = 0; i < names.length(); i++) {
			String groupName = names.getString(i);
			if (groupName.equals("doctrine")) continue;
			
			VariantGroup group = new VariantGroup(groupName);
			
			JSONObject groupJson = json.getJSONObject(groupName);
			JSONArray groupFieldNames = groupJson.names();
			
			VariantGroup defaultGroup = null;

			float minFP = Float.MAX_VALUE;
			float maxFP = 0f;
			
			for (int k = 0; groupFieldNames != null && k < groupFieldNames.length(); k++) {
				String fieldName = groupFieldNames.getString(k);
				if (fieldName.equals("includeDefault")) {
					boolean includeDefault = groupJson.getBoolean(fieldName);
					if (includeDefault) {
						defaultGroup = VariantGroupRegistry.getVariantTable().getGroups().get(groupName);
						if (defaultGroup != null) {
							for (VariantEntry entry : defaultGroup.getEntries()) {
								// Copies are new VariantEntry objects, so later weight edits in
								// this table leave the registry group untouched.
								VariantEntry copy = new VariantEntry(entry.variantId, entry.weight);
								group.addEntry(copy);
							}
						}
					}
				} else if (fieldName.equals("fallback")) {
					JSONObject fallbackJson = groupJson.getJSONObject(fieldName);
					// Only the first key of the fallback object is read, and its value is the
					// weight.
					String fallbackVariantId = fallbackJson.names().getString(0);
					float weight = (float) fallbackJson.getDouble(fallbackVariantId);
					group.setPrimaryFallback(new Fallback(fallbackVariantId, weight));
				} else if (fieldName.equals("fallback2")) {
					JSONObject fallbackJson = groupJson.getJSONObject(fieldName);
					String fallbackVariantId = fallbackJson.names().getString(0);
					float weight = (float) fallbackJson.getDouble(fallbackVariantId);
					group.setSecondaryFallback(new Fallback(fallbackVariantId, weight));
				} else {
					float weight = (float) groupJson.getDouble(fieldName);
					String variantId = fieldName;
					VariantEntry entry = new VariantEntry(variantId, weight);
					group.addEntry(entry);
					
					float fp = entry.getFPCost();
					if (fp < minFP) minFP = fp;
					if (fp > maxFP) maxFP = fp;
					
					String hullId = Misc.getHullIdForVariantId(variantId);
					// The contains check keeps each variant id once per hull, even when it appears
					// in several groups.
					if (!variantsByHull.getList(hullId).contains(variantId)) {
						variantsByHull.add(hullId, variantId);
					}
				}
			}
			
			// Inherited fallbacks are applied after the key loop, so an explicit "fallback" or
			// "fallback2" wins wherever it sits in the JSON key order.
			if (defaultGroup != null) {
				if (group.getPrimaryFallback() == null) {
					group.setPrimaryFallback(defaultGroup.getPrimaryFallback());
				}
				if (group.getSecondaryFallback() == null) {
					group.setSecondaryFallback(defaultGroup.getSecondaryFallback());
				}
			}
			
			groups.put(groupName, group);
		}
	}
	
	public static class VariantGroup {
		private String groupId;
		private List<VariantEntry> entries = new ArrayList<VariantEntry>();
		private Fallback primaryFallback = null;
		private Fallback secondaryFallback = null;
		
		public VariantGroup(String groupId) {
			this.groupId = groupId;
		}
		
		/**
		 * Iterates over a copy so entries can be removed mid-loop, and every entry with a matching
		 * id is removed, not just the first.
		 */
		public void removeVariant(String variantId) {
			for (VariantEntry entry : new ArrayList<VariantEntry>(entries)) {
				if (entry.getVariantId().equals(variantId)) {
					entries.remove(entry);
				}
			}
		}
		public void addVariant(String variantId, float weight) {
			entries.add(new VariantEntry(variantId, weight));
		}
		
		public void addEntry(VariantEntry entry) {
			entries.add(entry);
		}
		
		public String getGroupId() {
			return groupId;
		}
		public List<VariantEntry> getEntries() {
			return entries;
		}
		public Fallback getPrimaryFallback() {
			return primaryFallback;
		}
		public void setPrimaryFallback(Fallback primaryFallback) {
			this.primaryFallback = primaryFallback;
		}
		public Fallback getSecondaryFallback() {
			return secondaryFallback;
		}
		public void setSecondaryFallback(Fallback secondaryFallback) {
			this.secondaryFallback = secondaryFallback;
		}
	}
	
	public Map<String, VariantGroup> getGroups() {
		return groups;
	}
	
	/**
	 * Returns the existing group or registers a new empty one with no fallbacks, so callers can
	 * add variants without checking first.
	 */
	public VariantGroup getOrCreateGroup(String groupName) {
		VariantGroup group = groups.get(groupName);
		if (group == null) {
			group = new VariantGroup(groupName);
			groups.put(groupName, group);
		}
		return group;
	}
	
}
