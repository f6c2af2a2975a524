/*
 * Adds flat modifiers with a lifetime: the days left for each source sit in a map beside the
 * modifier, and advance counts them down.
 */
package com.fs.starfarer.api.combat;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A MutableStat whose temporary modifiers run out: each lasts the given number of days,
 * counted down by advance(days), and is removed when its time is up.
 */
public class MutableStatWithTempMods extends MutableStat {

	private LinkedHashMap<String, Float> remaining = new LinkedHashMap<String, Float>();

	public MutableStatWithTempMods(float base) {
		super(base);
	}

	/**
	 * Reusing a source replaces its modifier and restarts its days.
	 */
	public void addTemporaryModFlat(float days, String source, String desc, float value) {
		modifyFlat(source, value, desc);
		remaining.put(source, days);
	}

	public void advance(float days) {
		Iterator<String> iter = remaining.keySet().iterator();
		while (iter.hasNext()) {
			String source = iter.next();
			// Example: 5 days, then advance(2) leaves 3; advance(3) reaches 0 and removes the flat
			// modifier for that source, even one set without a lifetime.
			float left = remaining.get(source) - days;
			if (left <= 0) {
				unmodifyFlat(source);
				iter.remove();
			} else {
				// Replacing the value of an existing key is no structural change to the
				// LinkedHashMap, so the iterator stays valid.
				remaining.put(source, left);
			}
		}
	}
}
