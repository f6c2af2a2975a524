/*
 * Maps each item to the time it has left, in insertion order. set adds an item or resets its time,
 * advance subtracts the frame time and drops items that reach zero, and the other methods query or
 * remove items.
 */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items that each stay for a set time; advance counts the time down and drops an item once its
 * time has run out.
 */
public class TimeoutTracker<T> {
	
	private Map<T, Float> remaining = new LinkedHashMap<T, Float>();
	
	public void advance(float amount) {
		Iterator<Map.Entry<T, Float>> iter = remaining.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<T, Float> entry = iter.next();
			float left = entry.getValue() - amount;
			// An item with exactly the frame time left is dropped: set(x, 1) followed by
			// advance(0.4) and advance(0.6) removes x.
			if (left <= 0) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				iter.remove();
			} else {
				entry.setValue(left);
			}
		}
	}
	
	/**
	 * Adds the item, or sets the time left of one already held.
	 */
	public void set(T item, float time) {
		// Resetting an item already held keeps its place in the order.
		remaining.put(item, time);
	}
	
	public boolean contains(T item) {
		return remaining.containsKey(item);
	}
	
	public void remove(T item) {
		remaining.remove(item);
	}
	
	public List<T> getItems() {
		// A copy, so callers can remove items while walking it.
		return new ArrayList<T>(remaining.keySet());
	}
}
