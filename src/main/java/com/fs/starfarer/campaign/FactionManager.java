/*
 * Keeps every faction by id and creates pairwise relations lazily. readResolve adds a Faction for
 * each registry id that is not yet present, which lets a loaded game pick up ids that are new
 * since it was saved. The constructor calls it first and only then looks up the "player" faction.
 * Relations are shared objects stored under both id orders.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.loading.VariantGroupRegistry;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactionManager implements DoNotObfuscate {
	
	public static final class Relation implements DoNotObfuscate {
		private String factionIdOne, factionIdTwo;
		private float value = 0f;
		
		public float getValue() {
			return value;
		}
		
		
		/**
		 * Clamps to the range -1 to 1; for example 1.5 becomes 1 and -3 becomes -1.
		 */
		public void setValue(float value) {
			if (value > 1f) value = 1f;
			if (value < -1f) value = -1f;
			this.value = value;
		}
	}

	@Deprecated
	public static FactionManager getInstance() {
		return CampaignEngine.getInstance().getFactionManager();
	}
	
	private Faction playerFaction;
	
	private Faction pirateFaction;
	private Faction hegemonyFaction;
	
	private Map<String, Faction> factions = new HashMap<String, Faction>();
	private Map<String, Relation> relations = new HashMap<String, Relation>();
	
	public FactionManager() {
		readResolve();
		playerFaction = factions.get("player");
	}
	
	protected Object readResolve() {
		for (String factionId : SpecStore.getIds(VariantGroupRegistry.class)) {
			// In restricted mode, ids that SpecStore does not mark as included get no Faction.
			if (!SpecStore.isIncluded(VariantGroupRegistry.class, factionId) && StarfarerSettings.isRestrictedMode()) continue;
			if (!factions.containsKey(factionId)) {
				factions.put(factionId, new Faction(factionId));
			}
		}
		return this;
	}

	public List<FactionAPI> getAllFactions() {
		return new ArrayList<FactionAPI>(factions.values());
	}

	/**
	 * Returns null when either id is null. Otherwise the first call creates one Relation and
	 * stores it under both "a_b" and "b_a", so later calls in either order return the same object.
	 * A faction paired with itself starts at 1, and any other pair starts at 0.
	 */
	public Relation getRelation(String first, String second) {
		if (first == null || second == null) return null;
		String key = first + "_" + second;
		
		Relation rel = relations.get(key);
		if (rel != null) return rel;
		
		rel = new Relation();
		rel.factionIdOne = first;
		rel.factionIdTwo = second;
		if (rel.factionIdOne.equals(rel.factionIdTwo)) {
			rel.value = 1f;
		} else {
			rel.value = 0;
		}
		key = first + "_" + second;
		relations.put(key, rel);
		key = second + "_" + first;
		relations.put(key, rel);
		return rel;
	}

	public Faction getFaction(String id) {
		return factions.get(id);
	}

	public Faction getPlayerFaction() {
		return playerFaction;
	}

	public Faction getPirateFaction() {
		return factions.get("pirates");
	}
	
}
