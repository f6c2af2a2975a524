/*
 * Keeps items with parallel weights and a running total. pick rolls a number below the total and
 * walks the items, subtracting each weight until the roll falls inside one. The Random is given or
 * made once, so a seeded one repeats its picks.
 */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks one of its items at random, each with a chance in proportion to its weight. An item of
 * weight 0 or less is never picked.
 */
public class WeightedRandomPicker<T> {
	
	private List<T> items = new ArrayList<T>();
	private List<Float> weights = new ArrayList<Float>();
	private float total = 0f;
	private Random random;
	
	public WeightedRandomPicker() {
		this(new Random());
	}
	
	public WeightedRandomPicker(Random random) {
		this.random = random;
	}
	
	public void add(T item) {
		add(item, 1f);
	}
	
	public void add(T item, float weight) {
		// Negative weights become 0. The item is still stored, so isEmpty and getItems count it,
		// but pick skips it.
		if (weight < 0) weight = 0;
		items.add(item);
		weights.add(weight);
		total += weight;
	}
	
	/**
	 * Returns null when the picker holds no item of positive weight.
	 */
	public T pick() {
		if (total <= 0) return null;
		// Example: weights 1 and 3 give a total of 4. A roll of 2.5 passes the first item (2.5 ≥
		// 1), leaves 1.5, and lands in the second.
		float roll = random.nextFloat() * total;
		T last = null;
		for (int i = 0; i < items.size(); i++) {
			float weight = weights.get(i);
			if (weight <= 0) continue;
			last = items.get(i);
			if (roll < weight) return last;
			roll -= weight;
		}
		// rounding can leave the roll just past the last weight
		return last;
	}
	
	public boolean isEmpty() {
		// Counts items of any weight, so a picker holding only zero-weight items is not empty, yet
		// pick returns null.
		return items.isEmpty();
	}
	
	public List<T> getItems() {
		// The picker's own list, not a copy.
		return items;
	}
}
