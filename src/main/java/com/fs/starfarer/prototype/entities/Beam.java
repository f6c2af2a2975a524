/*
 * Holds the two drawn ends of a ship's beam and returns fixed figures for it: length 400, damage
 * 100, 40 per second and 20 on stopping. Other code sets the ends, and render draws them as a
 * single line.
 */
package com.fs.starfarer.prototype.entities;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship's beam weapon while it fires: a segment from the ship toward its target, cut short by
 * the engine where it hits. It deals damage and costs energy per second of firing, and a last
 * energy cost when it stops.
 */
public class Beam {

	private Ship source;
	private Vector2f start = new Vector2f();
	private Vector2f end = new Vector2f();

	public Beam(Ship source) {
		this.source = source;
	}

	public Ship getSource() {
		return source;
	}

	public Vector2f getStart() {
		return start;
	}

	public void setStart(Vector2f start) {
		// Keeps the caller's vector rather than a copy, so later changes to it move the beam.
		this.start = start;
	}

	public Vector2f getEnd() {
		return end;
	}

	public void setEnd(Vector2f end) {
		this.end = end;
	}

	public float getLength() {
		return 400f;
	}

	public float getDamage() {
		return 100f;
	}

	public float getCostPerSecond() {
		return 40f;
	}

	public float getEnergyCost() {
		return 20f;
	}

	public void render() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending brightens whatever lies under the beam. The colour runs from red at
		// the start to a slightly faded yellow at the end.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glLineWidth(3f);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glColor4f(1f, 0.4f, 0.3f, 1f);
		GL11.glVertex2f(start.x, start.y);
		GL11.glColor4f(1f, 0.8f, 0.3f, 0.8f);
		GL11.glVertex2f(end.x, end.y);
		GL11.glEnd();
		// Only the line width is restored; texturing stays off and blending stays on.
		GL11.glLineWidth(1f);
	}
}
