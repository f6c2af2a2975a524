/*
 * init gets the engine; each frame the input list reaches processInputPreCoreControls and advance,
 * and the two render methods draw in world coordinates and in UI coordinates.
 */
package com.fs.starfarer.api.combat;

import java.util.List;

import com.fs.starfarer.api.input.InputEventAPI;

/** Code that a mission adds to its battle, run every frame. */
public interface EveryFrameCombatPlugin {

	void init(CombatEngineAPI engine);

	/** events: this frame's input, not to be changed. */
	void advance(float amount, List<InputEventAPI> events);

	/** Sees the frame's input before the ship controls do. */
	void processInputPreCoreControls(float amount, List<InputEventAPI> events);

	void renderInWorldCoords(ViewportAPI viewport);

	void renderInUICoords(ViewportAPI viewport);
}
