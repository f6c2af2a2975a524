/*
 * Call sync with the current items and then finishSync, once per frame. sync creates the missing
 * views through the delegate, and finishSync rebuilds the map in the synced order.
 */
package com.fs.starfarer.campaign.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one view per item of a list that changes from frame to frame. sync makes views for new
 * items; finishSync drops the views of items that the last sync did not list, and keeps the views
 * in the list's order.
 */
public class CollectionView<T> {

	public static interface CollectionViewDelegate<T> {
		T createItemView(Object item);
		boolean shouldCreateViewFor(Object item);
	}

	private CollectionViewDelegate<T> delegate;
	private Map<Object, T> views = new LinkedHashMap<Object, T>();
	private List<Object> synced = new ArrayList<Object>();

	public CollectionView(CollectionViewDelegate<T> delegate) {
		this.delegate = delegate;
	}

	public void sync(List<?> items) {
		synced = new ArrayList<Object>(items);
		for (Object item : items) {
			// A view is made only once per item, and only for items the delegate accepts; the
			// others stay without a view.
			if (!views.containsKey(item) && delegate.shouldCreateViewFor(item)) {
				views.put(item, delegate.createItemView(item));
			}
		}
	}

	public void finishSync() {
		Map<Object, T> kept = new LinkedHashMap<Object, T>();
		Set<Object> seen = new HashSet<Object>();
		for (Object item : synced) {
			// For example, with views for a and b, a sync of [c, a] makes a view for c; finishSync
			// then keeps c and a in that order and drops b. An item listed twice keeps its first
			// position.
			if (views.containsKey(item) && seen.add(item)) kept.put(item, views.get(item));
		}
		views = kept;
	}

	public void clear() {
		views.clear();
		synced.clear();
	}

	public Collection<T> getViews() {
		// The returned collection reads through to the current map, and finishSync replaces that
		// map, so fetch the collection again after each sync.
		return views.values();
	}

	public T getViewForItem(Object item) {
		return views.get(item);
	}
}
