/*
 * A missile's own steering, moved forward by advance with the time that has passed.
 */
package com.fs.starfarer.api.combat;

public interface MissileAIPlugin {

	void advance(float amount);
}
