package com.fs.starfarer.prototype;

// these determine the different layers.
public enum RenderLayer {
	/**
	 * The only constant, so ordinal() is always 0.
	 */
	SHIP_LAYER,
}
