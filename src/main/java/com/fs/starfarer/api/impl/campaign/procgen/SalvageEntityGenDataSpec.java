/*
 * Holds the drop group records used for salvage.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

/**
 * What salvaging an entity can yield.
 */
public class SalvageEntityGenDataSpec {

	/**
	 * One drop group: picked by weight (chances, up to maxChances picks) for random drops, or worth
	 * a fixed value for value drops.
	 */
	public static class DropData {
		public String group;
		/**
		 * With the empty constructor every count stays at -1 and the group stays null.
		 */
		public int chances = -1;
		public int maxChances = -1;
		public int value = -1;

		public DropData() {
		}

		public DropData(String group, int chances, int maxChances, int value) {
			this.group = group;
			this.chances = chances;
			this.maxChances = maxChances;
			this.value = value;
		}
	}
}
