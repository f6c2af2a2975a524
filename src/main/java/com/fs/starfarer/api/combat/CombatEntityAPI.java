/*
 * Anything in combat that has a location, a facing and a collision radius.
 */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {

	Vector2f getLocation();

	float getFacing();

	float getCollisionRadius();
}
