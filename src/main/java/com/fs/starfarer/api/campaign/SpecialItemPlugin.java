/*
 * render gets the item's box position and size, two brightness multipliers, and a
 * SpecialItemRendererAPI whose helpers the plugin calls to draw schematic and scanline effects
 * into that box.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

public interface SpecialItemPlugin {

	/**
	 * The drawing helpers a plugin may call back into while rendering its item.
	 */
	public static interface SpecialItemRendererAPI {
		void renderSchematic(SpriteAPI sprite, float centerX, float centerY, float sizeInPixels);
		/**
		 * The four corners are passed as x,y pairs, so the drawn area need not be an axis-aligned
		 * rectangle.
		 */
		void renderSchematicWithCorners(SpriteAPI sprite, Color gridAndBGColor,
				float x, float y, float x2, float y2, float x3, float y3, float x4, float y4, float alpha);
		void renderScanlines(SpriteAPI sprite, float centerX, float centerY, float alpha);
		void renderScanlinesWithCorners(float x, float y, float x2, float y2, float x3, float y3, float x4, float y4,
				float alpha, boolean additive);
	}

	void render(float x, float y, float w, float h, float alphaMult, float glowMult, SpecialItemRendererAPI renderer);
}
