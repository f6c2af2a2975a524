/*
 * Passes every SpriteAPI call through to the engine Sprite it wraps, so a change made through the
 * wrapper changes that same sprite. getSprite hands the sprite back to engine code.
 */
package com.fs.starfarer.settings;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.graphics.SpriteAPI;

/**
 * An engine sprite as the api's SpriteAPI.
 */
public class SpriteWrapper implements SpriteAPI {
	private Sprite sprite;
	
	public SpriteWrapper(Sprite sprite) {
		this.sprite = sprite;
	}
	
	public Sprite getSprite() {
		return sprite;
	}
	
	public float getWidth() {
		return sprite.getWidth();
	}
	
	public float getHeight() {
		return sprite.getHeight();
	}
	
	public void setAngle(float angle) {
		sprite.setAngle(angle);
	}
	
	public void setAlphaMult(float alphaMult) {
		sprite.setAlphaMult(alphaMult);
	}
	
	public void setCenterY(float centerY) {
		sprite.setCenterY(centerY);
	}
	
	/**
	 * Passes the position and region arguments through to the sprite unchanged.
	 */
	public void renderRegionAtCenter(float x, float y, float tx, float ty, float tw, float th) {
		sprite.renderRegionAtCenter(x, y, tx, ty, tw, th);
	}
}
