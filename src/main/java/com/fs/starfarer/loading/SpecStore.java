package com.fs.starfarer.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
	
	public static void clearSpecs(Class<?> type) {
		specs.remove(type);
	}
}
