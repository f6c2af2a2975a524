/*
 * Lets the engine advance and draw an entity's AI each frame; engagement and wing spread default
 * to none for AIs without them.
 */
package com.fs.starfarer.combat.ai;

/**
 * Anything the engine advances once a frame on behalf of an entity: ship, missile and battle
 * group AIs.
 */
public interface AI {

	public void advance(float amount);

	public void render();

	public default boolean isEngaged() {
		return false;
	}

	public default void setEngaged(boolean engaged) {
	}

	/**
	 * Only fighter AIs spread their wing.
	 */
	public default WingSpreadAI getSpreadAI() {
		return null;
	}
}
