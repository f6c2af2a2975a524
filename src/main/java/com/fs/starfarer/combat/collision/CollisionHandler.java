/*
 * Receives a per-step advance call and one call per collision between two objects at a contact
 * point.
 */
package com.fs.starfarer.combat.collision;

import org.lwjgl.util.vector.Vector2f;

public interface CollisionHandler {
	public void advance(float amount);
	public void handleCollision(Object one, Object two, Vector2f point, boolean endedOne, boolean endedTwo, float timeElapsedBeforePoint);
}
