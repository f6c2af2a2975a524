/*
 * Builds and draws a ring of twelve shield arcs around a ship. regenerate replaces the arcs with
 * new ones at 30-degree steps and restarts them; each arc is sized from the sprite, flux level and
 * hull class, with some randomness. update and draw pass the elapsed time and a scale to each arc,
 * drawing in the ship's rotated frame. Colors come from the hull style unless set.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Text;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.renderers.NoiseTextures.NoiseType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ShipShieldRenderer {
	
	private List<ShieldArc> arcs = new ArrayList<ShieldArc>();

	private final Ship ship;
	private Vector2f center;
	
	private Color primaryColor = null;
	private Color secondaryColor = null;
	
	private Text primaryText = TextureLoader.getTexture(NoiseType.CHUNKY.getPrimaryPath());
	private Text secondaryText = TextureLoader.getTexture(NoiseType.CHUNKY.getSecondaryPath());
	

	public ShipShieldRenderer(Ship ship) {
		this.ship = ship;
		center = new Vector2f(ship.getSpec().getHullSpec().getShieldSpec().getCenterX(), 
				ship.getSpec().getHullSpec().getShieldSpec().getCenterY());
		// Station modules center the shield on their own origin instead of the spec's center.
		if (ship.isStationModule()) center = new Vector2f(0, 0);
	}
	
	public void regenerate() {
		arcs.clear();
		for (int i = 0; i < 360; i += 30) {
			arcs.add(createSegment(i));
		}
		for (ShieldArc s : arcs) {
			s.restart();
		}
	}
	
	
	public void draw(float scale) {
		GL11.glPushMatrix();
		GL11.glRotatef(ship.getFacing(), 0, 0, 1);
		// Translating after rotating puts the center offset in ship-local coordinates, so it turns
		// with the ship's facing.
		GL11.glTranslatef(center.x, center.y, 0);
		
		float mult = scale * 1f;
		
		for (ShieldArc s : arcs) {
			s.render(mult);
		}
		
		GL11.glPopMatrix();
	}

	public void update(float elapsed) {
		for (ShieldArc s : arcs) {
			s.update(elapsed);
		}
	}
	
	private ShieldArc createSegment(float angle) {
		float angleRad = (float) Math.toRadians(angle);
		float sin = (float) Math.sin(angleRad);
		float cos = (float) Math.cos(angleRad);

		float shipRadius = computeShipRadius(ship);
		// 0.75 × 0.35 × 2 = 0.525, so a 100×200 sprite gives 200 × 0.525 + 125 = 230, and a
		// bracket size of 57.5.
		float smallestRadius = Math.max(ship.getSprite().getWidth(), ship.getSprite().getHeight()) * 0.75f * 0.35f * 2f + 125f;
		if (ship.isFighter()) smallestRadius -= 75f;
		
		float bracketSize = smallestRadius * 0.25f;
		if (ship.isCruiser()) bracketSize *= 1.25f;
		if (ship.isCapital()) bracketSize *= 1.5f;
		
		// Random within [0.75, 1) of shipRadius. For example, a 100×200 sprite at flux level 0 has
		// shipRadius 177.5, giving an offset of about 133 to 177.5; that is above the 57.5
		// bracket, so it is kept.
		float radOffset = shipRadius * 0.75f + 0.25f * (float) Math.random() * shipRadius;
		if (radOffset < bracketSize) radOffset = bracketSize * 1.5f;
		
		ShieldArc shield = new ShieldArc(new Vector2f(cos, sin), radOffset, bracketSize, this);
		
		float originMult = 1f;
		shipRadius *= originMult;
		float innerRadius = shipRadius * 0.75f;
		
		// The start width falls in [0.5625, 0.75) of shipRadius and the end width in [0.75, 1), so
		// the end is at least the start whenever shipRadius is positive.
		shield.setWidthStart(
				innerRadius * 0.75f + 0.25f * (float) Math.random() * innerRadius
			  );
		shield.setWidthEnd(
				shipRadius * 0.75f + 0.25f * (float) Math.random() * shipRadius
			  );
		
		return shield;
	}

	public Color getPrimaryColor() {
		// Cached on the first call; setting null makes the next call read the hull style again.
		if (primaryColor == null) primaryColor = ship.getHullStyle().getPrimaryColor();
		return primaryColor;
	}

	public Color getSecondaryColor() {
		if (secondaryColor == null) secondaryColor = ship.getHullStyle().getSecondaryColor();
		return secondaryColor;
	}

	public void setSecondaryText(String text) {
		secondaryText = TextureLoader.getTexture(text);
	}
	public void setPrimaryText(String text) {
		primaryText = TextureLoader.getTexture(text);
	}
	
	public String getPrimaryText() {
		return primaryText.getName();
	}
	public String getSecondaryText() {
		return secondaryText.getName();
	}
	public Text getPrimaryTextObject() {
		return primaryText;
	}
	public Text getSecondaryTextObject() {
		return secondaryText;
	}

	public void setPrimaryColor(Color primaryColor) {
		this.primaryColor = primaryColor;
	}

	public void setSecondaryColor(Color secondaryColor) {
		this.secondaryColor = secondaryColor;
	}
	
	public static float computeShipRadius(Ship ship)
	{
		// Uses the larger sprite dimension. When getFluxLevel returns 1, the result equals
		// smallestRadius in createSegment.
		float minDim = Math.max(ship.getSprite().getWidth(), ship.getSprite().getHeight());
		float shipRadius = minDim * 0.75f * 0.35f * (1 + ship.getFluxLevel()) + 125f;
		
		// Fighter shields are smaller
		if (ship.isFighter()) shipRadius -= 75f;
		
		return shipRadius;
	}
	
	
}
