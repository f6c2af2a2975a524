/*
 * A static front over SpecStore, with HullSpec.class as the kind key and hulls keyed by getHullId;
 * it holds no state of its own.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.HullSpec;

import java.util.List;

/**
 * The ship hulls, by hull id. Kept in SpecStore, where other code also finds them.
 */
public class HullSpecStore {
	
	public static void addSpec(HullSpec spec) {
		SpecStore.addSpec(HullSpec.class, spec.getHullId(), spec);
	}
	/** Null for an unknown id. */
	public static HullSpec getSpec(String id) {
		return SpecStore.getSpec(HullSpec.class, id);
	}
	public static List<String> getAllIds() {
		return SpecStore.getAllIds(HullSpec.class);
	}
	public static void removeSpec(String id) {
		SpecStore.removeSpec(HullSpec.class, id);
	}
}
