/*
 * One hit or stream of damage that can report how much it deals over a span of time.
 */
package com.fs.starfarer.api.combat;

public interface DamageAPI {

	/** The damage dealt over elapsed seconds (all of it at once for non-continuous damage). */
	float computeDamageDealt(float elapsed);
}
