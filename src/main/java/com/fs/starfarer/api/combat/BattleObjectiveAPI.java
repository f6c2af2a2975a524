/*
 * Declares an Importance enum whose only value is NORMAL.
 */
package com.fs.starfarer.api.combat;

public interface BattleObjectiveAPI {

	public static enum Importance {
		NORMAL
	}
}
