/*
 * Draws a ring at the player ship's fighter waypoint during combat. advance updates the fader and
 * the tracked ship each frame, and renderWaypoint draws only when that ship has launch bays and a
 * waypoint set. The ring is three nested quad-strip rings drawn in immediate mode around the
 * waypoint, using the stored colour and blend functions. A separate cached path records or replays
 * a display list, opened by drawCached and closed by finishList.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.profiler.Profiler;
import com.fs.starfarer.Main;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class WaypointIndicatorRenderer {

	private Fader fader = new Fader(0f, 1f / 8f, 1f / 8f, true, true);

	private Ship playerShip;
	
	private GLListManager.GLListToken listToken = null;

	private float radius;
	private float ringWidth;

	private Color color = Main.INDICATOR_COLOR;

	private int srcBlend = GL11.GL_SRC_ALPHA;
	private int dstBlend = GL11.GL_ONE_MINUS_SRC_ALPHA;

	public WaypointIndicatorRenderer() {
		fader.fadeIn();
	}
	
	public void advance(float delta) {
		fader.advance(delta);
		// Looked up every frame, so a new or lost player ship takes effect on the next render.
		playerShip = CombatEngine.getInstance().getPlayerShip();
		// only ships with launch bays have a fighter waypoint to show
		if (playerShip == null || playerShip.getLaunchBays().isEmpty()) {
			playerShip = null;
		}
	}
	
	public void renderWaypoint(float alpha) {
		if (playerShip == null) return;
		
		Vector2f waypoint = playerShip.getFighterWaypoint();
		if (waypoint == null) return;
		
		// drawIndicator reads these fields for the ring size, so they are set before each draw.
		radius = 100f;
		ringWidth = 7.5f;
		
		drawIndicator(waypoint.x, waypoint.y, alpha);
	}
	
	private void drawIndicator(float x, float y, float alpha) {
		
		float fbrightness = 0.1f;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		
		fader.getBrightness();
		float brightness = 1f;
		GL11.glScalef(brightness, brightness, 1);
		
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(srcBlend, dstBlend);
		
		// Alpha is the colour's alpha times fbrightness; for example, 255 * 0.1 = 25.5 is cast to
		// 25.
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(),
				 		(byte)(color.getAlpha() * fbrightness));

		{
			Profiler.begin("Creating circle indicator lists");
			// All three rings go into one strip, so each ring's closing pair at angle 2π is joined
			// to the next ring's first pair at angle zero.
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			drawRing(radius, ringWidth);
			drawRing(radius - 0.5f, ringWidth - 0.5f);
			drawRing(radius - 0.75f, ringWidth - 1);
			GL11.glEnd();
			Profiler.end();
		}
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Emits the vertices of a ring as a quad strip; the caller supplies glBegin/glEnd.
	 */
	public static void drawRing(float radius, float width) {
		// Uses one segment per 15 units of circumference, with at least 36 segments; radius 100
		// gives 2π·100/15 ≈ 41.9, so 41 segments.
		int numSteps = (int) Math.max((int) ((float) Math.PI * radius * 2f / 15f), 36f);
		
		float increment = (float) (Math.PI * 2f) / ((float) numSteps);
		// Runs numSteps + 1 times so the last outer/inner pair lands at 2π, repeating the first
		// pair and closing the ring.
		for (float i = 0; i < numSteps + 1; i += 1) {
			float rad = increment * i;
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			float startx = cos * radius;
			float starty = sin * radius;
			float endx = cos * (radius - width);
			float endy = sin * (radius - width);
			
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(startx, starty);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(endx, endy);
		}
	}
	
	private void drawDiamond(float size, float width) {
		// The outer tips sit 1.3 times size out on each axis, and the inner outline lies width *
		// 1.414 closer to the centre; the first pair repeats at the end to close the strip.
		size *= 1.3f;
		float min = -size;
		float max = size;
		float side = width * 1.414f;
		GL11.glVertex2f(min, 0);
		GL11.glVertex2f(min + side, 0);
		GL11.glVertex2f(0, max);
		GL11.glVertex2f(0, max - side);
		GL11.glVertex2f(max, 0);
		GL11.glVertex2f(max - side, 0);
		GL11.glVertex2f(0, min);
		GL11.glVertex2f(0, min + side);
		GL11.glVertex2f(min, 0);
		GL11.glVertex2f(min + side, 0);
	}
	
	private void drawCross(float size, float width) {
		float min = -size;
		float max = size;
		GL11.glVertex2f(min, min);
		GL11.glVertex2f(min + width, min + width);
		GL11.glVertex2f(min, max);
		GL11.glVertex2f(min + width, max - width);
		GL11.glVertex2f(max, max);
		GL11.glVertex2f(max - width, max - width);
		GL11.glVertex2f(max, min);
		GL11.glVertex2f(max - width, min + width);
		GL11.glVertex2f(min, min);
		GL11.glVertex2f(min + width, min + width);
	}
	
	/**
	 * Pops the matrix that drawCached pushed; the list is ended only while one is being recorded,
	 * so reuseLast should be true after a replay.
	 */
	private void finishList(boolean reuseLast) {
		if (!reuseLast) {
			GLListManager.endList();
		}
		GL11.glPopMatrix();
	}

	
	/**
	 * Only stored here; the values take effect at the next draw's glBlendFunc call.
	 */
	public void setBlendFunc(int srcBlend, int dstBlend) {
		this.srcBlend = srcBlend;
		this.dstBlend = dstBlend;
	}
	public void resetBlendFunc() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public void setAdditiveBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}
	
	/**
	 * Returns true if the cached display list was drawn; otherwise starts recording a new one.
	 */
	private boolean drawCached(float x, float y, float alpha, float facing, boolean useCached) {
		// The matrix stays pushed on both returns; the caller emits geometry when recording, then
		// calls finishList.
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		
		float brightness = fader.getBrightness();
		GL11.glScalef(brightness, brightness, 1);
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(srcBlend, dstBlend);
		
		GL11.glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), 
				 (byte)(color.getAlpha() * alpha));
		
		if (GLListManager.callList(listToken)) return true;
		listToken = GLListManager.beginList();
		return false;
	}

}
