/*
 * Maps between world and screen coordinates for a camera rectangle given by its lower-left corner
 * and visible world size. viewMult is the number of world units per screen unit and is recomputed
 * from the visible width and the screen width on every set. The per-axis factors then scale each
 * conversion. An optional inset viewport widens the visibility test. Moves and resizes should go
 * through set or setCenter so that center and viewMult stay consistent with the corner and size.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.util.vector.Vector2f;

public class CombatViewport implements DoNotObfuscate, ViewportAPI {
	
	private float llx, lly, visibleWidth, visibleHeight;
	private float worldXtoScreenX = 1f;
	private float worldYtoScreenY = 1f;
	private float scale = 1f;
	private float viewMult = 1f;
	private float alphaMult = 1f;

	private CombatViewport inset;
	
	private boolean externalControl = false;
	
	private Vector2f center = new Vector2f();
	
	/**
	 * The fields are assigned here before set, which assigns them again and also computes center.
	 */
	public CombatViewport(float llx, float lly, float worldWidth, float worldHeight) {
		super();
		this.llx = llx;
		this.lly = lly;
		this.visibleWidth = worldWidth;
		this.visibleHeight = worldHeight;
		
		viewMult = worldWidth * worldXtoScreenX / StarfarerSettings.getScreenWidth();
		
		set(llx, lly, worldWidth, worldHeight);
	}

	/**
	 * Example: with a screen 1000 wide, factor 1 and worldWidth 2000, viewMult is 2, so each
	 * screen unit spans two world units. Height never enters viewMult, so the vertical mapping
	 * uses the horizontal scale.
	 */
	public void set(float llx, float lly, float worldWidth, float worldHeight) {
		this.llx = llx;
		this.lly = lly;
		this.visibleWidth = worldWidth;
		this.visibleHeight = worldHeight;
		
		center.set(llx + visibleWidth/2f, lly + visibleHeight/2f);

		viewMult = worldWidth * worldXtoScreenX / StarfarerSettings.getScreenWidth();
	}
	/**
	 * Keeps the current size and shifts the corner so the given point becomes the center.
	 */
	public void setCenter(Vector2f center) {
		set(center.x - visibleWidth/2f, center.y - visibleHeight/2f, visibleWidth, visibleHeight);
	}
	
	
	public CombatViewport getInset() {
		return inset;
	}

	public void setInset(CombatViewport inset) {
		this.inset = inset;
	}
	
	/**
	 * True when loc is within radius of the rectangle on both axes, or near the inset. The margin
	 * is square, so a point beyond a corner by less than radius on each axis counts as near even
	 * when its true distance exceeds radius.
	 */
	public boolean isNearViewport(Vector2f loc, float radius) {
		if (inset != null && inset.isNearViewport(loc, radius)) return true;
		
		float x = loc.x;
		float y = loc.y;
		
		if (x > llx + visibleWidth + radius) return false;
		if (x < llx - radius) return false;
		
		if (y > lly + visibleHeight + radius) return false;
		if (y < lly - radius) return false;
		
		return true;
	}
	
	/**
	 * The internal vector is returned, and set overwrites it in place, so a caller holding it sees
	 * later moves.
	 */
	public Vector2f getCenter() {
		return center;
	}
	
	public float getLLX() {
		return llx;
	}
	public float getLLY() {
		return lly;
	}
	public float getVisibleWidth() {
		return visibleWidth;
	}
	public float getVisibleHeight() {
		return visibleHeight;
	}
	public float getWorldXtoScreenX() {
		return worldXtoScreenX;
	}
	/**
	 * Changing this factor does not recompute viewMult until the next set.
	 */
	public void setWorldXtoScreenX(float worldXtoScreenX) {
		this.worldXtoScreenX = worldXtoScreenX;
	}
	public float getWorldYtoScreenY() {
		return worldYtoScreenY;
	}
	public void setWorldYtoScreenY(float worldYtoScreenY) {
		this.worldYtoScreenY = worldYtoScreenY;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public float getViewMult() {
		return viewMult;
	}
	/**
	 * A value set here is overwritten by the next set or setCenter call.
	 */
	public void setViewMult(float viewMult) {
		this.viewMult = viewMult;
	}
	public float getAlphaMult() {
		return alphaMult;
	}
	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}
	
	/**
	 * Inverse of convertWorldXtoScreenX. With llx 100, viewMult 2 and factor 1, screen x 50 maps
	 * to world 200, and world 200 maps back to 50.
	 */
	public float convertScreenXToWorldX(float x) {
		return (x / worldXtoScreenX) * viewMult + llx;
	}
	public float convertScreenYToWorldY(float y) {
		return (y / worldYtoScreenY) * viewMult + lly;
	}
	public float convertWorldXtoScreenX(float x) {
		return (x - llx) / viewMult * worldXtoScreenX;
	}
	public float convertWorldYtoScreenY(float y) {
		return (y - lly) / viewMult * worldYtoScreenY;
	}
	
	public float convertWorldWidthToScreenWidth(float width) {
		return width / viewMult * worldXtoScreenX;
	}
	public float convertWorldHeightToScreenHeight(float height) {
		return height / viewMult * worldYtoScreenY;
	}
	public float convertScreenWidthToWorldWidth(float width) {
		return width * viewMult / worldXtoScreenX;
	}
	public float convertScreenHeightToWorldHeight(float height) {
		return height * viewMult / worldYtoScreenY;
	}

	/**
	 * @return the externalControl
	 */
	public boolean isExternalControl() {
		return externalControl;
	}

	/**
	 * @param externalControl the externalControl to set
	 */
	public void setExternalControl(boolean externalControl) {
		this.externalControl = externalControl;
	}
}
