/*
 * Turns a slot's hull-relative placement into world terms for a ship at a given location and
 * facing. The flame's look and flags come from the shared EngineStyleSpec the slot holds.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyleSpec;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * An engine on a hull, resolved from its EngineSlot2: where it sits relative to the hull centre
 * (x forward along the facing), which way its flame points, its size and its look.
 */
public class EngineSlot {
	
	public static enum BlendMode {
		NORMAL, GLOW
	}
	
	private Vector2f location;
	private float angle;
	private float length;
	private float width;
	private EngineStyleSpec style;
	
	public EngineSlot(Vector2f location, float angle, float length, float width, EngineStyleSpec style) {
		this.location = location;
		this.angle = angle;
		this.length = length;
		this.width = width;
		this.style = style;
	}
	
	/** The engine's location in the world for a ship at shipLoc facing the given way. */
	public Vector2f computePosition(Vector2f shipLoc, float facing) {
		// The sum goes into a new vector, so shipLoc is left unchanged.
		return Vector2f.add(shipLoc, Utils.rotate(location, facing), new Vector2f());
	}
	
	/** Which way the flame points for a ship facing the given way. */
	public float computeMidArcAngle(float facing) {
		// The sum is not wrapped: facing 300 with a slot angle of 180 gives 480, not 120.
		return facing + angle;
	}
	
	public Vector2f getLocation() {
		// Returns the stored vector itself, so editing it moves the engine.
		return location;
	}
	public float getAngle() {
		return angle;
	}
	public float getLength() {
		return length;
	}
	public float getWidth() {
		return width;
	}
	public EngineStyleSpec getStyle() {
		return style;
	}
	/** The style's colours are the same in and out of combat. */
	public EngineStyleSpec getStyle(boolean campaign) {
		return getStyle();
	}
	public BlendMode getBlendMode() {
		// This call and the next two need a non-null style; a slot built before any style spec was
		// set throws NullPointerException here.
		return style.getBlendMode();
	}
	public boolean isExcluded() {
		return style.isExcluded();
	}
	/** A system-activated engine only glows while the ship system is on. */
	public boolean isSystemActivated() {
		return style.isSystemActivated();
	}
}
