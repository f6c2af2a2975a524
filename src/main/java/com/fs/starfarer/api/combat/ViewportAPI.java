/*
 * What the combat view offers to drawing code: its alpha scale and a visibility test.
 */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {

	float getAlphaMult();

	/** Whether a circle of the given radius around loc may show in the view. */
	boolean isNearViewport(Vector2f loc, float radius);
}
