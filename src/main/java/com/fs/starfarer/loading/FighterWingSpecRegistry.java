/*
 * Holds fighter wing specs in one static map keyed by id, shared by every caller in the process.
 * Registration rejects a key that is already present, and getFighterWingSpec throws on a missing
 * key. clearFighterWingSpecs empties the map so that specs can be registered again.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.loading.specs.FighterWingSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FighterWingSpecRegistry {
	private static Map<String, FighterWingSpec> fighterWingSpecs = new HashMap<String, FighterWingSpec>();

	// Clear all fighter wing specs
	public static void clearFighterWingSpecs() {
		fighterWingSpecs.clear();
	}

	public static void registerFighterWingSpec(String key, FighterWingSpec fighterWingSpec) {
		if (fighterWingSpecs.containsKey(key))
			throw new RuntimeException(String.format("Fighter wing spec [%s] already exists", key));

		fighterWingSpecs.put(key, fighterWingSpec);
	}

	public static FighterWingSpec getFighterWingSpec(String key) {
		return findFighterWingSpec(key, false);
	}

	public static FighterWingSpec findFighterWingSpec(String key, boolean create) {

		// when the flag is false, a missing spec is an error; otherwise null is returned
		if (!create && !fighterWingSpecs.containsKey(key))
			throw new RuntimeException(String.format("Fighter wing spec [%s] not found", key));

		return fighterWingSpecs.get(key);
	}

	public static List<String> getFighterWingSpecIds() {
		// Returns a new list, so changes to it do not touch the registry; its order follows the
		// hash map, not the order of registration.
		return new ArrayList<String>(fighterWingSpecs.keySet());
	}

	public static boolean hasFighterWingSpec(String id) {
		return fighterWingSpecs.containsKey(id);
	}
}
