/*
 * Holds the system map's filter choices in a serializable data class nested in MapFilter.
 */
package com.fs.starfarer.coreui.map;

import java.io.Serializable;

/**
 * What the system map shows.
 */
public class MapFilter {

	/**
	 * The map filter's choices, kept in the campaign's save: entity names, and faction colours.
	 */
	public static class MapFilterData implements Serializable {
		/**
		 * A fixed id, so saved instances load while the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;

		public boolean names;
		public boolean factions;

		/**
		 * One flag turns both choices on or off together.
		 */
		public MapFilterData(boolean all) {
			names = all;
			factions = all;
		}
	}
}
