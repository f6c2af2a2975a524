/*
 * Builds a variant either empty, from an id and a hull, or from a parsed variant object that fills
 * the slot-to-weapon map, groups, wings, mods and modules. Weapon specs, wings, mods and module
 * variants are stored as ids and looked up in their registries only when asked for. A slot counts
 * as unassigned until some group lists it, and assignUnassignedWeapons or autoGenerateWeaponGroups
 * place such slots by weapon id. Some getters return live collections and others return copies.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI.ShipTypeHints;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.combat.WeaponGroupType;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.HullSpecStore;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.WeaponSpecRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hull fitted out: the weapon in each slot, the weapon groups, fighter wings, hull mods and the
 * variants of its station modules. Read from a .variant file, or empty ("<hull>_Hull").
 */
public class HullVariantSpec implements ShipVariantAPI {
	private String hullVariantId;
	private HullSpec hullSpec;
	private String displayName;
	private VariantSource source;
	private boolean mayAutoAssignWeapons = true;
	private Map<String, String> weapons = new LinkedHashMap<String, String>();
	private List<WeaponGroupSpec> weaponGroups = new ArrayList<WeaponGroupSpec>();
	private List<String> wings = new ArrayList<String>();
	private List<String> mods = new ArrayList<String>();
	private Map<String, String> stationModules = new LinkedHashMap<String, String>();
	
	public HullVariantSpec(String hullVariantId, HullSpec hullSpec) {
		this.hullVariantId = hullVariantId;
		this.hullSpec = hullSpec;
	}
	
	/**
	 * {variantId, hullId, displayName, weaponGroups:[{mode, autofire, weapons:{slotId:weaponId}}],
	 * wings:[wingId], hullMods:[modId], modules:{slotId:variantId}}
	 */
	public HullVariantSpec(JSONObject json) throws JSONException {
		// The hull is looked up before the null check below, which turns an unknown hull id into a
		// RuntimeException naming both the hull and the variant.
		this(json.getString("variantId"), HullSpecStore.getSpec(json.getString("hullId")));
		if (hullSpec == null) throw new RuntimeException("Hull [" + json.getString("hullId") + "] of variant [" + hullVariantId + "] not found");
		displayName = json.optString("displayName", "");
		JSONArray groups = json.optJSONArray("weaponGroups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			// A group without a mode is LINKED; an unknown mode name makes valueOf throw
			// IllegalArgumentException.
			WeaponGroupSpec group = new WeaponGroupSpec(WeaponGroupType.valueOf(g.optString("mode", "LINKED")), g.optBoolean("autofire", false));
			// Every group must have a weapons object, or getJSONObject throws JSONException.
			JSONObject w = g.getJSONObject("weapons");
			JSONArray slots = w.names();
			for (int k = 0; slots != null && k < slots.length(); k++) {
				// The slot map is filled from the groups, so a slot listed in two groups keeps the
				// weapon id read last while both groups list it.
				weapons.put(slots.getString(k), w.getString(slots.getString(k)));
				group.getSlots().add(slots.getString(k));
			}
			weaponGroups.add(group);
		}
		JSONArray a = json.optJSONArray("wings");
		// List position is the bay index that getWing uses.
		for (int i = 0; a != null && i < a.length(); i++) wings.add(a.getString(i));
		a = json.optJSONArray("hullMods");
		for (int i = 0; a != null && i < a.length(); i++) mods.add(a.getString(i));
		JSONObject modules = json.optJSONObject("modules");
		// modules is optional; an absent object leaves the map empty.
		JSONArray names = modules == null ? null : modules.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			stationModules.put(names.getString(i), modules.getString(names.getString(i)));
		}
	}
	
	public String getHullVariantId() {
		return hullVariantId;
	}
	public HullSpec getHullSpec() {
		return hullSpec;
	}
	public HullSize getHullSize() {
		return hullSpec.getHullSize();
	}
	public boolean isFighter() {
		return getHullSize() == HullSize.FIGHTER;
	}
	/** A ship with fighter bays. */
	public boolean isCarrier() {
		return hullSpec.getFighterBays() > 0;
	}
	/** A hull with the CIVILIAN hint: a freighter, tanker or liner. */
	public boolean isCivilian() {
		return hullSpec.getHints().contains(ShipTypeHints.CIVILIAN);
	}
	public boolean isNonCombat() {
		return isCivilian();
	}
	/** A warship: neither civilian nor a carrier. */
	public boolean isCombat() {
		// A hull with bays and no CIVILIAN hint is a carrier, so it counts as neither combat nor
		// civilian.
		return !isCivilian() && !isCarrier();
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setVariantDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setSource(VariantSource source) {
		this.source = source;
	}
	/** The bare "<hull>_Hull" variant every hull gets. */
	public boolean isEmptyHullVariant() {
		// False until setSource runs, since the source starts null.
		return source == VariantSource.HULL;
	}
	public boolean isMayAutoAssignWeapons() {
		return mayAutoAssignWeapons;
	}
	
	public WeaponSlot getSlot(String slotId) {
		return hullSpec.getWeaponSlot(slotId);
	}
	public Collection<String> getAllFittedSlots() {
		return new ArrayList<String>(weapons.keySet());
	}
	public BaseWeaponSpec getWeaponSpec(String slotId) {
		String weaponId = weapons.get(slotId);
		return weaponId == null ? null : WeaponSpecRegistry.<BaseWeaponSpec>getWeaponSpec(weaponId);
	}
	public List<WeaponGroupSpec> getWeaponGroups() {
		return weaponGroups;
	}
	
	private List<String> getUnassignedSlots() {
		// Fitted slots minus every slot any group lists; a group slot with no fitted weapon is
		// simply ignored.
		List<String> result = new ArrayList<String>(weapons.keySet());
		for (WeaponGroupSpec group : weaponGroups) {
			result.removeAll(group.getSlots());
		}
		return result;
	}
	public boolean hasUnassignedWeapons() {
		return !getUnassignedSlots().isEmpty();
	}
	/** Each weapon not in a group joins a group firing the same weapon, or a new one. */
	public void assignUnassignedWeapons() {
		// The unassigned list is built once, before any slot is placed.
		for (String slotId : getUnassignedSlots()) {
			WeaponGroupSpec target = null;
			for (WeaponGroupSpec group : weaponGroups) {
				// Compares weapon ids with each group's first slot and skips empty groups; every
				// group is checked, so when several match, the last one wins.
				if (!group.getSlots().isEmpty() && weapons.get(slotId).equals(weapons.get(group.getSlots().get(0)))) {
					target = group;
				}
			}
			if (target == null) {
				// The new group joins weaponGroups at once, so later slots with the same weapon
				// join it instead of making another.
				target = newGroupFor(slotId);
				weaponGroups.add(target);
			}
			target.getSlots().add(slotId);
		}
	}
	/** One group per kind of weapon: missiles fire one after another, the rest together. */
	public void autoGenerateWeaponGroups() {
		weaponGroups.clear();
		// Clearing first makes every fitted slot unassigned. For example, slots A and B with
		// weapon x and slot C with a missile, fitted in that order, give a LINKED group [A, B] and
		// an ALTERNATING group [C].
		assignUnassignedWeapons();
	}
	private WeaponGroupSpec newGroupFor(String slotId) {
		BaseWeaponSpec spec = getWeaponSpec(slotId);
		// A slot whose weapon id has no spec is treated as not a missile and gets LINKED.
		boolean missile = spec != null && spec.getType() == WeaponType.MISSILE;
		return new WeaponGroupSpec(missile ? WeaponGroupType.ALTERNATING : WeaponGroupType.LINKED, false);
	}
	
	public List<String> getLaunchBaysSlotIds() {
		List<String> result = new ArrayList<String>();
		// Follows the hull's slot order.
		for (WeaponSlot slot : hullSpec.getAllWeaponSlots()) {
			if (slot.isLaunchBay()) result.add(slot.getId());
		}
		return result;
	}
	/** The wing in bay index, or null for an empty bay. */
	public FighterWingSpec getWing(int index) {
		// An index past the last wing gives null; a negative index reaches List.get and throws
		// IndexOutOfBoundsException.
		if (index >= wings.size()) return null;
		return FighterWingSpecRegistry.getFighterWingSpec(wings.get(index));
	}
	public Collection<ModSpec> getAllMods() {
		List<ModSpec> result = new ArrayList<ModSpec>();
		for (String id : mods) {
			// One lookup per id in hullMods order, so a repeated id appears twice.
			result.add(SpecStore.getSpec(ModSpec.class, id));
		}
		return result;
	}
	
	public Map<String, String> getStationModules() {
		return stationModules;
	}
	public List<String> getModuleSlots() {
		return new ArrayList<String>(stationModules.keySet());
	}
	public String getStationModuleId(String slotId) {
		return stationModules.get(slotId);
	}
	public HullVariantSpec getModuleVariant(String slotId) {
		return HullVariantIndex.getHullVariant(stationModules.get(slotId));
	}
}
