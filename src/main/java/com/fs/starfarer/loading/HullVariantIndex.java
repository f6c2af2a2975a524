/*
 * A static front over SpecStore for HullVariantSpec, keyed by getHullVariantId. loadVariants fills
 * it from the variant files, and the getters and their aliases read it back. Mission picks live in
 * a separate map whose keys join the mission's spec path and the ship index.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.title.mission.MissionSpec;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The hull variants, by variant id, kept in SpecStore: the "<hull>_Hull" ones and those read from
 * data/variants/*.variant. Also the variants a player picked for the ships of a mission.
 */
public class HullVariantIndex {
	
	private static Map<String, String> missionVariants = new HashMap<String, String>();
	
	public static void loadVariants() throws IOException, JSONException {
		for (String path : LoadingUtils.listResourcesOverridable("data/variants", "variant")) {
			// Each listed path goes through loadMergedJson before it becomes a spec.
			register(new HullVariantSpec(LoadingUtils.loadMergedJson(path)));
		}
	}
	
	public static void register(HullVariantSpec variant) {
		SpecStore.addSpec(HullVariantSpec.class, variant.getHullVariantId(), variant);
	}
	
	public static boolean hasHullVariant(String id) {
		return SpecStore.hasSpec(HullVariantSpec.class, id);
	}
	public static boolean isVariantId(String id) {
		// The null check keeps a null id from reaching SpecStore.
		return id != null && hasHullVariant(id);
	}
	/** Null for an unknown id. */
	public static HullVariantSpec getHullVariant(String id) {
		return SpecStore.getSpec(HullVariantSpec.class, id);
	}
	public static HullVariantSpec getVariant(String id) {
		return getHullVariant(id);
	}
	public static HullVariantSpec getVariantSpec(String id) {
		return getHullVariant(id);
	}
	public static List<String> getHullVariantIds() {
		return SpecStore.getAllIds(HullVariantSpec.class);
	}
	
	/** The variant picked for the ship at index in the mission's player fleet, or null. */
	public static String getVariantId(MissionSpec mission, int index) {
		// For a mission with spec path P, index 2 looks up the key "P#2".
		return missionVariants.get(mission.getSpecPath() + "#" + index);
	}
}
