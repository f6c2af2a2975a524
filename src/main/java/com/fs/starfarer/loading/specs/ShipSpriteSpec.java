/*
 * A mutable holder filled through setters; width and height, and the centre's two coordinates, are
 * each set as a pair. All numbers start at zero, and the sprite name and bounds start null until
 * set. Nothing checks that the centre lies within the size.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.collision.BoundsShape;

/**
 * The sprite of a hull or missile: texture path, size, the sprite's centre in pixels from its
 * bottom-left corner, and the collision radius.
 */
public class ShipSpriteSpec {
	private String spriteName;
	/**
	 * E.g. a 40 by 60 sprite centred exactly has its centre at (20, 30).
	 */
	private float centerX, centerY;
	private float width, height;
	private float collisionRadius;
	private BoundsShape bounds;
	
	public String getSpriteName() {
		return spriteName;
	}
	public void setSprite(String spriteName) {
		this.spriteName = spriteName;
	}
	public float getCenterX() {
		return centerX;
	}
	public float getCenterY() {
		return centerY;
	}
	public void setCenter(float x, float y) {
		this.centerX = x;
		this.centerY = y;
	}
	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
	public float getCollisionRadius() {
		return collisionRadius;
	}
	public void setCollisionRadius(float collisionRadius) {
		this.collisionRadius = collisionRadius;
	}
	/** The hull's outline, or null for one that collides as a circle. */
	public BoundsShape getBounds() {
		return bounds;
	}
	public void setBounds(BoundsShape bounds) {
		this.bounds = bounds;
	}
}
