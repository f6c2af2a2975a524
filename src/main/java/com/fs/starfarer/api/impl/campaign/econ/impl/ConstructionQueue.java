/*
 * A list of queued items, each holding only an industry id.
 */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The industries a colony has ordered and not yet begun, in order.
 */
public class ConstructionQueue {

	public static class ConstructionQueueItem {
		public String id;

		public ConstructionQueueItem(String id) {
			this.id = id;
		}
	}

	private List<ConstructionQueueItem> items = new ArrayList<ConstructionQueueItem>();

	/**
	 * Returns the list itself; callers add, remove and reorder items through it.
	 */
	public List<ConstructionQueueItem> getItems() {
		return items;
	}
}
