/*
 * Builds a UI element of a given size, with or without a scroller, then adds it to the panel and
 * returns its position.
 */
package com.fs.starfarer.api.ui;

public interface CustomPanelAPI {
	TooltipMakerAPI createUIElement(float width, float height, boolean withScroller);
	PositionAPI addUIElement(TooltipMakerAPI element);
}
