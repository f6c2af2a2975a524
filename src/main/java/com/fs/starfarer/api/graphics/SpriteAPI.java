/*
 * A drawable image whose size can be read and whose rotation, transparency and centre can be set
 * before drawing a part of its texture.
 */
package com.fs.starfarer.api.graphics;

public interface SpriteAPI {

	float getWidth();

	float getHeight();

	/** Degrees, counter-clockwise. */
	void setAngle(float angle);

	/**
	 * Scales the sprite's opacity when drawn.
	 */
	void setAlphaMult(float alphaMult);

	/** The point of the sprite, in pixels from its lower left corner, that it is drawn around. */
	void setCenterY(float centerY);

	/**
	 * Draws only a part of the texture, given as fractions of it (tx, ty: lower left corner;
	 * tw, th: size), at the size that part takes in the sprite, around (x, y).
	 */
	void renderRegionAtCenter(float x, float y, float tx, float ty, float tw, float th);
}
