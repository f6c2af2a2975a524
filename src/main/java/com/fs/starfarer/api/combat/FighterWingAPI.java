/*
 * Declares ReturningFighter, which keeps its bay in an untyped final field set once.
 */
package com.fs.starfarer.api.combat;

public interface FighterWingAPI {

	/** Where a fighter of the wing lands: the bay it returns to. */
	public static class ReturningFighter {
		public final Object bay;

		public ReturningFighter(Object bay) {
			this.bay = bay;
		}
	}
}
