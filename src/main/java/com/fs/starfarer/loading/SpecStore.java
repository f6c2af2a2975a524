/*
 * Keeps every loaded game spec in one static registry, keyed first by spec class and then by id,
 * and fills it from the data files in a fixed order. loadAll reads the files for each kind of spec
 * only while the store holds none of that kind. A kind dropped with clearSpecs is therefore read
 * again on the next call, while the others stay as they are. Other loaders and registries in the
 * package write into the same store through addSpec and read it with getSpec and getAllIds.
 * Factions found in the core data are also recorded by key, so isIncluded can tell them apart from
 * mod-only ones.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.loading.specs.CustomEntitySpec;
import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyleSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullStyleSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.IndustrySpec;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.loading.specs.SoundSet;
import com.fs.starfarer.loading.specs.SystemSpec;
import com.fs.starfarer.loading.specs.TerrainSpec;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

import com.fs.util.ResourceLoader;
import com.fs.util.ResourceLoader.ResourceEntry;
import com.fs.util.container.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loaded specs, by spec class and id, in the order they were added.
 */
public class SpecStore {
	/**
	 * Outer map by spec class; each inner map is a LinkedHashMap, so ids come back in the order
	 * they were first added. Inner maps are made on demand by specsOf and dropped whole by
	 * clearSpecs.
	 */
	private static Map<Class<?>, Map<String, Object>> specs = new HashMap<Class<?>, Map<String, Object>>();
	/**
	 * Holds keys in the form built by key(); only loadAll adds to it, for faction files the core
	 * data contains, and clearSpecs leaves it as it is.
	 */
	private static Set<String> included = new HashSet<String>();
	
	/**
	 * Creates and registers an empty map the first time a class is asked for, so every lookup,
	 * even a read such as getAllIds, sees a map and never null; an unknown class simply has no
	 * ids.
	 */
	private static Map<String, Object> specsOf(Class<?> type) {
		Map<String, Object> map = specs.get(type);
		if (map == null) {
			map = new LinkedHashMap<String, Object>();
			specs.put(type, map);
		}
		return map;
	}
	
	/**
	 * Loads the game data into the stores, each kind of spec only while none of it is loaded, so
	 * after clearSpecs(X.class) it reloads just that kind. progress, if given, runs after each kind.
	 */
	public static void loadAll(Runnable progress) throws IOException, JSONException {
		// Each block below runs only while its kind is empty, and calls step once after running,
		// so progress counts only the kinds actually read plus the final step.
		if (getAllIds(EngineStyleSpec.class).isEmpty()) {
			JSONObject styles = LoadingUtils.loadMergedJson("data/config/engine_styles.json");
			for (String id : JSONObject.getNames(styles)) {
				addSpec(EngineStyleSpec.class, id, new EngineStyleSpec(id, styles.getJSONObject(id)));
			}
			step(progress);
		}
		if (getAllIds(HullStyleSpec.class).isEmpty()) {
			JSONObject styles = LoadingUtils.loadMergedJson("data/config/hull_styles.json");
			for (String id : JSONObject.getNames(styles)) {
				addSpec(HullStyleSpec.class, id, new HullStyleSpec(styles.getJSONObject(id)));
			}
			step(progress);
		}
		// Both kinds come from sounds.json, so the file is read when either is empty; ids already
		// present in the other kind are simply replaced by addSpec.
		if (getAllIds(SoundSet.class).isEmpty() || getAllIds(WeightedSpritePicker.class).isEmpty()) {
			JSONObject sounds = LoadingUtils.loadMergedJson("data/config/sounds.json");
			JSONObject effects = sounds.getJSONObject("effects");
			for (String id : JSONObject.getNames(effects)) {
				addSpec(SoundSet.class, id, new SoundSet(effects.getJSONObject(id)));
			}
			JSONObject music = sounds.getJSONObject("music");
			for (String id : JSONObject.getNames(music)) {
				WeightedSpritePicker set = new WeightedSpritePicker(id);
				JSONArray files = music.getJSONArray(id);
				for (int i = 0; i < files.length(); i++) {
					set.addSprite(new MusicTrackSpec(files.getString(i)));
				}
				addSpec(WeightedSpritePicker.class, id, set);
			}
			step(progress);
		}
		if (getAllIds(SystemSpec.class).isEmpty()) {
			// The id comes from the parsed spec itself, not from the file name.
			for (String path : LoadingUtils.listResourcesOverridable("data/shipsystems", "system")) {
				SystemSpec spec = new SystemSpec(LoadingUtils.loadMergedJson(path));
				addSpec(SystemSpec.class, spec.getId(), spec);
			}
			step(progress);
		}
		if (getAllIds(HullSpec.class).isEmpty()) {
			// Emptiness of HullSpec is the only test, so if these loaders leave it empty they run
			// again on the next call.
			ShipHullSpecLoader.loadHulls();
			ShipHullSpreadsheetLoader.loadShipData();
			step(progress);
		}
		if (WeaponSpecRegistry.getWeaponSpecIds().isEmpty()) {
			// The order matters: loadWeaponData looks each csv row up among the specs already
			// registered and skips rows with no match, so it must come after the .wpn files are
			// loaded.
			WeaponSpecLoader.loadProjectiles();
			WeaponSpecLoader.loadWeapons();
			WeaponSpecRegistry.loadWeaponData();
			step(progress);
		}
		// until the .variant files are read only the hulls' "_Hull" variants are in
		if (getAllIds(HullVariantSpec.class).size() <= getAllIds(HullSpec.class).size()) {
			// For example, with 40 hulls and 40 variants the files are read; once they add any
			// variant the count exceeds 40, and later calls skip this block.
			HullVariantIndex.loadVariants();
			step(progress);
		}
		if (getAllIds(PlanetSpec.class).isEmpty()) {
			JSONObject planets = LoadingUtils.loadMergedJson("data/config/planets.json");
			for (String type : JSONObject.getNames(planets)) {
				addSpec(PlanetSpec.class, type, new PlanetSpec(type, planets.getJSONObject(type)));
			}
			step(progress);
		}
		if (getAllIds(TerrainSpec.class).isEmpty()) {
			JSONObject terrain = LoadingUtils.loadMergedJson("data/config/terrain.json");
			for (String id : JSONObject.getNames(terrain)) {
				addSpec(TerrainSpec.class, id, new TerrainSpec(id, terrain.getJSONObject(id)));
			}
			step(progress);
		}
		if (getAllIds(CommoditySpec.class).isEmpty()) {
			JSONArray rows = LoadingUtils.loadCsv("id", "data/campaign/commodities.csv");
			for (int i = 0; i < rows.length(); i++) {
				CommoditySpec spec = new CommoditySpec(rows.getJSONObject(i));
				addSpec(CommoditySpec.class, spec.getId(), spec);
			}
			step(progress);
		}
		// Aptitudes and skills share one block, so if either kind is empty, both are read again.
		if (getAllIds(Aptitude.class).isEmpty() || getAllIds(SkillSpec.class).isEmpty()) {
			JSONArray rows = LoadingUtils.loadCsv("id", "data/characters/skills/aptitude_data.csv");
			for (int i = 0; i < rows.length(); i++) {
				Aptitude aptitude = new Aptitude(rows.getJSONObject(i));
				addSpec(Aptitude.class, aptitude.getId(), aptitude);
			}
			for (String path : LoadingUtils.listResourcesOverridable("data/characters/skills", "skill")) {
				SkillSpec skill = new SkillSpec(LoadingUtils.loadMergedJson(path));
				addSpec(SkillSpec.class, skill.getId(), skill);
			}
			step(progress);
		}
		if (getAllIds(CustomEntitySpec.class).isEmpty() || getAllIds(CampaignPingSpec.class).isEmpty()) {
			JSONObject entities = LoadingUtils.loadMergedJson("data/config/custom_entities.json");
			for (String id : JSONObject.getNames(entities)) {
				addSpec(CustomEntitySpec.class, id, new CustomEntitySpec(id, entities.getJSONObject(id)));
			}
			JSONObject pings = LoadingUtils.loadMergedJson("data/config/campaign_pings.json");
			for (String id : JSONObject.getNames(pings)) {
				addSpec(CampaignPingSpec.class, id, new CampaignPingSpec(pings.getJSONObject(id)));
			}
			step(progress);
		}
		// Three CSV files share one block; if any of the three kinds is empty, all three are read
		// again.
		if (getAllIds(MarketConditionSpec.class).isEmpty() || getAllIds(IndustrySpec.class).isEmpty()
				|| getAllIds(SubmarketSpec.class).isEmpty()) {
			JSONArray rows = LoadingUtils.loadCsv("id", "data/campaign/market_conditions.csv");
			for (int i = 0; i < rows.length(); i++) {
				MarketConditionSpec spec = new MarketConditionSpec(rows.getJSONObject(i));
				addSpec(MarketConditionSpec.class, spec.getId(), spec);
			}
			rows = LoadingUtils.loadCsv("id", "data/campaign/industries.csv");
			for (int i = 0; i < rows.length(); i++) {
				IndustrySpec spec = new IndustrySpec(rows.getJSONObject(i));
				addSpec(IndustrySpec.class, spec.getId(), spec);
			}
			rows = LoadingUtils.loadCsv("id", "data/campaign/submarkets.csv");
			for (int i = 0; i < rows.length(); i++) {
				SubmarketSpec spec = new SubmarketSpec(rows.getJSONObject(i));
				addSpec(SubmarketSpec.class, spec.getId(), spec);
			}
			step(progress);
		}
		if (getAllIds(FighterWingSpec.class).isEmpty()) {
			JSONArray wings = LoadingUtils.loadCsv("id", "data/hulls/wing_data.csv");
			for (int i = 0; i < wings.length(); i++) {
				FighterWingSpec wing = new FighterWingSpec(wings.getJSONObject(i));
				// Each wing goes both to FighterWingSpecRegistry and to this store under the same
				// id.
				FighterWingSpecRegistry.registerFighterWingSpec(wing.getId(), wing);
				addSpec(FighterWingSpec.class, wing.getId(), wing);
			}
			step(progress);
		}
		if (getAllIds(VariantGroupRegistry.class).isEmpty()) {
			// The shared role table is replaced on every pass of this block, before the faction
			// files are read.
			VariantGroupRegistry.loadVariantTable();
			for (String path : LoadingUtils.listResourcesOverridable("data/world/factions", "faction")) {
				VariantGroupRegistry faction = new VariantGroupRegistry(LoadingUtils.loadMergedJson(path));
				addSpec(VariantGroupRegistry.class, faction.getId(), faction);
				// isCoreFile opens every source of the path to tell core from mod, so a faction
				// that only a mod defines stays out of included.
				if (isCoreFile(path)) included.add(key(VariantGroupRegistry.class, faction.getId()));
			}
			step(progress);
		}
		if (getAllIds(FleetCreationSpec.class).isEmpty()) {
			for (String path : LoadingUtils.listResourcesOverridable("data/campaign/fleets", "json")) {
				// The id is the file name without its folder and ".json", e.g.
				// "data/campaign/fleets/pirates.json" cuts after the last '/' and drops 5
				// characters to give "pirates".
				String id = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
				addSpec(FleetCreationSpec.class, id, FleetCreationSpec.createFromJSON(id, LoadingUtils.loadMergedJson(path)));
			}
			step(progress);
		}
		// names, strings, tips and star locations are read again on every call (a name already
		// known is kept once)
		LocationLoader.loadStarLocations();
		ShipNameStore.loadNames();
		StarfarerStrings.loadStrings();
		// This last step runs on every call, so progress runs at least once even when every kind
		// was already loaded.
		step(progress);
	}
	
	/** Whether the core data has the file (a mod may add or override it as well). */
	private static boolean isCoreFile(String path) throws IOException {
		// Any one source that is not from a mod makes the result true, and a path with no sources
		// gives false; each stream is only closed, never read.
		boolean core = false;
		for (Pair<ResourceEntry, InputStream> source : ResourceLoader.instance().getStreams(path)) {
			core |= !source.one.isMod;
			source.two.close();
		}
		return core;
	}
	
	private static String key(Class<?> type, String id) {
		// For example VariantGroupRegistry with id "pirates" gives
		// "com.fs.starfarer.loading.VariantGroupRegistry:pirates".
		return type.getName() + ":" + id;
	}
	
	/** Whether the core data defines the spec; in restricted mode only such specs are used. */
	public static boolean isIncluded(Class<?> type, String id) {
		// In this class only faction keys are ever added, so for any other class this returns
		// false.
		return included.contains(key(type, id));
	}
	
	private static void step(Runnable progress) {
		if (progress != null) progress.run();
	}
	
	/** Adds the spec, replacing one of the same class and id. */
	public static void addSpec(Class<?> type, String id, Object spec) {
		// Replacing an existing id keeps its old place in the order, as LinkedHashMap does on
		// re-insertion.
		specsOf(type).put(id, spec);
	}
	
	/** The spec, or null when none of the class has the id. */
	@SuppressWarnings("unchecked")
	public static <T> T getSpec(Class<T> type, String id) {
		// The cast is unchecked: a spec stored under the wrong class fails only where the caller
		// uses the result.
		return (T) specsOf(type).get(id);
	}
	
	public static boolean hasSpec(Class<?> type, String id) {
		// Unlike a null check on getSpec, this is true for an id stored with a null spec.
		return specsOf(type).containsKey(id);
	}
	
	public static List<String> getAllIds(Class<?> type) {
		// Returns a copy, so callers may add or remove specs while walking it; loadAll uses its
		// emptiness to decide what to read.
		return new ArrayList<String>(specsOf(type).keySet());
	}
	
	public static List<String> getIds(Class<?> type) {
		// Returns the same list as getAllIds.
		return getAllIds(type);
	}
	
	public static Map<String, Object> getAllSpecs(Class<?> type) {
		// A shallow copy in the same order; the spec objects themselves are shared.
		return new LinkedHashMap<String, Object>(specsOf(type));
	}
	
	public static void removeSpec(Class<?> type, String id) {
		specsOf(type).remove(id);
	}
	
	public static void clearSpecs(Class<?> type) {
		// Drops the whole map for the class rather than emptying it; specsOf makes a new one on
		// next use, and the next loadAll reads that kind again.
		specs.remove(type);
	}
}
