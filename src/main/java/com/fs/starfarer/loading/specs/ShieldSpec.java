/*
 * Holds shield settings whose defaults mean no shield: type NONE, arc and costs zero, one flux per
 * point of absorbed damage, and fixed inner and ring colours. Setters fill the values. The colours
 * are private and have no setter, so every instance keeps the values given here.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;

import java.awt.Color;

/**
 * A hull's shield or phase defence: the type, arc and costs from ship_data.csv, and the radius,
 * centre and colours from the .ship file.
 */
public class ShieldSpec {
	private ShieldType type = ShieldType.NONE;
	private float arc;
	private float upkeepCost;
	/**
	 * Defaults to 1, so with nothing set each point of absorbed damage costs one flux.
	 */
	private float fluxPerDamageAbsorbed = 1f;
	private float phaseCost;
	private float phaseUpkeep;
	private float radius;
	private float centerX, centerY;
	/**
	 * Colour components are red, green, blue and alpha on 0 to 255: a light blue at alpha 75,
	 * mostly see-through, and an opaque white ring.
	 */
	private Color innerColor = new Color(125, 125, 255, 75);
	private Color ringColor = new Color(255, 255, 255, 255);
	
	public ShieldType getType() {
		return type;
	}
	public void setType(ShieldType type) {
		// no shield type in the sheet means no shield
		this.type = type == null ? ShieldType.NONE : type;
	}
	public float getArc() {
		return arc;
	}
	public void setArc(float arc) {
		this.arc = arc;
	}
	public float getUpkeepCost() {
		return upkeepCost;
	}
	public void setUpkeepCost(float upkeepCost) {
		this.upkeepCost = upkeepCost;
	}
	public float getFluxPerDamageAbsorbed() {
		return fluxPerDamageAbsorbed;
	}
	public void setFluxPerDamageAbsorbed(float fluxPerDamageAbsorbed) {
		this.fluxPerDamageAbsorbed = fluxPerDamageAbsorbed;
	}
	public void setPhaseCost(float phaseCost) {
		this.phaseCost = phaseCost;
	}
	public void setPhaseUpkeep(float phaseUpkeep) {
		this.phaseUpkeep = phaseUpkeep;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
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
	public Color getInnerColor() {
		return innerColor;
	}
	public Color getRingColor() {
		return ringColor;
	}
}
