/*
 * Groups values under string keys in a list per key, keeping keys in insertion order. add goes
 * through getList, so the first value for a key creates that key's list.
 */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A list of values under each key.
 */
public class ListMap<V> extends LinkedHashMap<String, List<V>> {
	
	private static final long serialVersionUID = 1L;
	
	public void add(String key, V value) {
		getList(key).add(value);
	}
	
	/**
	 * The live list for the key; an unknown key gets a new empty list.
	 */
	public List<V> getList(String key) {
		List<V> list = get(key);
		if (list == null) {
			list = new ArrayList<V>();
			put(key, list);
		}
		return list;
	}
}
