/*
 * render receives one layer per call, so an object drawing in several layers must branch on the
 * layer argument; getActiveLayers names the layers it draws in, and isExpired and cleanup close
 * its life.
 */
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

/** A custom combat object: advanced each frame and drawn in the layers it names. */
public interface CombatLayeredRenderingPlugin {

	void init();

	void advance(float amount);

	EnumSet<CombatEngineLayers> getActiveLayers();

	/** How far from its location it draws; it is skipped when that is out of view. */
	float getRenderRadius();

	void render(CombatEngineLayers layer, ViewportAPI viewport);

	boolean isExpired();

	void cleanup();
}
