/*
 * Lists the kinds of shield a ship can have, NONE among them.
 */
package com.fs.starfarer.api.combat;

public interface ShieldAPI {

	public static enum ShieldType {
		NONE, FRONT, OMNI, PHASE
	}
}
