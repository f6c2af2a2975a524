/*
 * Cargo item kinds, and a generic item-and-count pair whose final fields are set only by its
 * constructor.
 */
package com.fs.starfarer.api.campaign;

public interface CargoAPI {

	public static enum CargoItemType {
		RESOURCES,
		WEAPONS,
	}

	/**
	 * An item and how many of it there are.
	 */
	public static class CargoItemQuantity<T> {
		private final T item;
		private final int count;
		public CargoItemQuantity(T item, int count) {
			this.item = item;
			this.count = count;
		}
	}
}
