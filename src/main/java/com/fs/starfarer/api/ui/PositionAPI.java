/*
 * Places an element padded from the top-left and returns the position, so calls can be chained.
 */
package com.fs.starfarer.api.ui;

public interface PositionAPI {
	PositionAPI inTL(float xPad, float yPad);
}
