package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyleSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.loading.specs.SoundSet;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loaded specs, by spec class and id, in the order they were added.
 */
public class SpecStore {
	private static Map<Class<?>, Map<String, Object>> specs = new HashMap<Class<?>, Map<String, Object>>();
	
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
		if (getAllIds(EngineStyleSpec.class).isEmpty()) {
			JSONObject styles = LoadingUtils.loadMergedJson("data/config/engine_styles.json");
			for (String id : JSONObject.getNames(styles)) {
				addSpec(EngineStyleSpec.class, id, new EngineStyleSpec(id, styles.getJSONObject(id)));
			}
			step(progress);
		}
		if (getAllIds(SoundSet.class).isEmpty()) {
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
		if (getAllIds(HullSpec.class).isEmpty()) {
			ShipHullSpecLoader.loadHulls();
			ShipHullSpreadsheetLoader.loadShipData();
			step(progress);
		}
		if (WeaponSpecRegistry.getWeaponSpecIds().isEmpty()) {
			WeaponSpecLoader.loadProjectiles();
			WeaponSpecLoader.loadWeapons();
			WeaponSpecRegistry.loadWeaponData();
			step(progress);
		}
		if (getAllIds(HullVariantSpec.class).size() == getAllIds(HullSpec.class).size()) {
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
		if (getAllIds(CommoditySpec.class).isEmpty()) {
			JSONArray rows = LoadingUtils.loadCsv("id", "data/campaign/commodities.csv");
			for (int i = 0; i < rows.length(); i++) {
				CommoditySpec spec = new CommoditySpec(rows.getJSONObject(i));
				addSpec(CommoditySpec.class, spec.getId(), spec);
			}
			step(progress);
		}
		if (getAllIds(FighterWingSpec.class).isEmpty()) {
			JSONArray wings = LoadingUtils.loadCsv("id", "data/hulls/wing_data.csv");
			for (int i = 0; i < wings.length(); i++) {
				FighterWingSpec wing = new FighterWingSpec(wings.getJSONObject(i));
				FighterWingSpecRegistry.registerFighterWingSpec(wing.getId(), wing);
				addSpec(FighterWingSpec.class, wing.getId(), wing);
			}
			step(progress);
		}
	}
	
	private static void step(Runnable progress) {
		if (progress != null) progress.run();
	}
	
	/** Adds the spec, replacing one of the same class and id. */
	public static void addSpec(Class<?> type, String id, Object spec) {
		specsOf(type).put(id, spec);
	}
	
	/** The spec, or null when none of the class has the id. */
	@SuppressWarnings("unchecked")
	public static <T> T getSpec(Class<T> type, String id) {
		return (T) specsOf(type).get(id);
	}
	
	public static <T> T o00000(Class<T> type, String id) {
		return getSpec(type, id);
	}
	
	public static boolean hasSpec(Class<?> type, String id) {
		return specsOf(type).containsKey(id);
	}
	
	public static List<String> getAllIds(Class<?> type) {
		return new ArrayList<String>(specsOf(type).keySet());
	}
	
	public static List<String> getIds(Class<?> type) {
		return getAllIds(type);
	}
	
	public static Map<String, Object> getAllSpecs(Class<?> type) {
		return new LinkedHashMap<String, Object>(specsOf(type));
	}
	
	public static void removeSpec(Class<?> type, String id) {
		specsOf(type).remove(id);
	}
	
	public static void clearSpecs(Class<?> type) {
		specs.remove(type);
	}
}
