/*
 * The last argument sets a glow strength; CargoStackView passes 0.
 */
package com.fs.starfarer.campaign.ui.trade;

/**
 * Something drawn as a cargo item's icon in the rectangle (x, y, w, h).
 */
public interface TradeRenderable {
	void render(float x, float y, float w, float h, float alphaMult, float glowAlpha);
}
