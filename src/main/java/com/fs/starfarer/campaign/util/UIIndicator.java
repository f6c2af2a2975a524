/*
 * Draws a translucent outlined square, diamond or circle around a point, fading it through a Fader
 * and caching its vertices in a GL display list. The owner calls advance each frame and render to
 * draw. setNext queues a new shape and color, which advance swaps in once the current one has
 * faded out. render calls begin, emits vertices only when the cached list was not replayed, then
 * calls end. Changing radius, width, color or shape invalidates the cached list.
 */
package com.fs.starfarer.campaign.util;

import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.GLListManager.GLListToken;
import com.fs.profiler.Profiler;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import static org.lwjgl.opengl.GL11.*;

public class UIIndicator implements DoNotObfuscate {
	
	public static enum IndicatorType 
		implements DoNotObfuscate {
		SQUARE,
		DIAMOND,
		CIRCLE,
	}
	
	private Fader fader = new Fader(0.0f, 0.25f, 0.25f);
	private float radius;
	private float lineWidth;
	private Color color;
	private IndicatorType type;
	/**
	 * Pending shape and color from setNext; null means no change is queued.
	 */
	private IndicatorType next = null;
	private Color nextColor;
	
	public UIIndicator(IndicatorType type, Color color, float radius, float lineWidth)
	{
		this.radius = radius; this.lineWidth = lineWidth;
		this.type = type;
		this.color = color;
		
		fader.fadeIn();
	}
	
	public void setRadius(float radius)
	{
		if (this.radius == radius) return;
		this.radius = radius;
		GLListManager.invalidateList(token);
	}
	public float getRadius()
	{ return radius; }
	public Color getColor()
	{ return color; }
	public void setColor(Color color)
	{
		// Color must be non-null; an equal color skips invalidation, so the cached list is kept.
		if (!color.equals(this.color)) {
			GLListManager.invalidateList(token);
			this.color = color;
		}
	}
	public Fader getFader()
	{ return this.fader; }
	public void setWidth(float width)
	{
		if (lineWidth == width) return;
		lineWidth = width;
		GLListManager.invalidateList(token);
	}
	
	public void advance(float delta)
	{
		// While a change is pending, keep fading out; once fully out, swap in the queued shape and
		// color, invalidate the old geometry and fade back in.
		if ((next != null) && fader.isFadedOut()) {
			GLListManager.invalidateList(token);
			type = next;
			color = nextColor;
			next = null;
			fader.fadeIn();
		} else if (next != null) {
			fader.fadeOut();
		}
		fader.advance(delta);
	}
	
	public void setNext(IndicatorType next, Color color)
	{
		this.next = next;
		nextColor = color;
	}
	
	public void reFanOut()
	{
		// Forcing the fader out before fading in makes the appearance replay from the start.
		fader.forceOut();
		fader.fadeIn();
	}
	

	public void render(float x, float y, float alpha)
	{
		// Final vertex alpha is alpha × brightness × 0.3 × 0.37; at full input and brightness that
		// is 0.111, so a color alpha of 255 gives 28.
		alpha = alpha * fader.getBrightness() * 0.3f;
		
		Profiler.begin("Rendering UI indicators");
		
		switch (type) {
			case SQUARE: {
				renderSquare(x, y, alpha * 0.37f);
			} break;
			case DIAMOND: {
				renderDiamond(x, y, alpha * 0.37f);
			} break;
			case CIRCLE: {
				renderCircle(x, y, alpha * 0.37f);
			} break;
		}
		
		Profiler.end();
	}
	
	private GLListToken token;
	
	private void renderDiamond(float x, float y, float alpha)
	{
		boolean cached = begin(x, y, alpha, 0.0f, false);

		if (!cached) {
			glBegin(GL_QUAD_STRIP); {

				// Three nested outlines, each 0.25 smaller and 0.5 thinner than the last, are
				// emitted into one strip.
				diamondHelper(radius, lineWidth);
				diamondHelper(radius - 0.25f, lineWidth - 0.5f);
				diamondHelper(radius - 0.50f, lineWidth - 1.0f);

			} glEnd();
		}
		
		end(cached);
	}
	
	private void renderSquare(float x, float y, float alpha)
	{
		boolean cached = begin(x, y, alpha, 0.0f, false);

		if (!cached) {
			glBegin(GL_QUAD_STRIP); {

				squareHelper(radius, lineWidth);
				squareHelper(radius - 0.25f, lineWidth - 0.5f);
				squareHelper(radius - 0.50f, lineWidth - 1.0f);

			} glEnd();
		}
		
		end(cached);
	}
	
	private void renderCircle(float x, float y, float alpha)
	{
		boolean cached = begin(x, y, alpha, 0.0f, false);

		if (!cached) {
			glBegin(GL_QUAD_STRIP); {

				circleHelper(radius, lineWidth);
				circleHelper(radius - 0.25f, lineWidth - 0.5f);
				circleHelper(radius - 0.50f, lineWidth - 1.0f);

			} glEnd();
		}
		
		end(cached);
	}
	
	private void circleHelper(float radius, float lineWidth)
	{
		// About one segment per 15 units of circumference, never below 36: radius 100 gives 41,
		// radius 50 gives 36.
		int circleRes = Math.max((int) ((float) Math.PI * radius * 2.0f / 15f), 36);
		float incrementRad = (float) (Math.PI * 2.0f) / circleRes;
		// circleRes + 1 steps repeat angle zero at 2π, closing the ring; each step adds an outer
		// vertex, then an inner one.
		for (float theta = 0.0f; theta < circleRes + 1; theta += 1.0f) {
			float cos   = (float) Math.cos  (incrementRad * theta);
			float sin   = (float) Math.sin  (incrementRad * theta);
			float outX  = cos * radius;
			float outY  = sin * radius;
			float innX  = cos * (radius - lineWidth);
			float innY  = sin * (radius - lineWidth);
			
			glTexCoord2f(0f, 0f);
			glVertex2f(outX, outY);
			glTexCoord2f(0f, 1f);
			glVertex2f(innX, innY);
		}
	}
	
	private void diamondHelper(float radius, float lineWidth)
	{
		// The diamond's tips reach 1.3 times the radius; the edges run at 45 degrees, so insetting
		// by lineWidth × √2 along the axes leaves edges lineWidth thick.
		radius *= 1.3f;
		float height = radius;
		float diag = lineWidth * 1.414f;
		
		glVertex2f(-radius, 0); glVertex2f(-radius + diag, 0); // W
		glVertex2f(0, height); glVertex2f(0, height - diag); // N
		glVertex2f(radius, 0); glVertex2f(radius - diag, 0); // E

		glVertex2f(0, -height); glVertex2f(0, -height + diag); // S
		glVertex2f(-radius, 0); glVertex2f(-radius + diag, 0); // W
	}
	
	private void squareHelper(float radius, float lineWidth)
	{
		float x1 = -radius;
		float x2 = radius;
		float y1 = -radius;
		float y2 = radius;
		
		// Each corner pairs an outer vertex with one inset by lineWidth on both axes; repeating
		// the first pair closes the frame.
		glVertex2f(x1, y1); glVertex2f(x1 + lineWidth, y1 + lineWidth);
		glVertex2f(x1, y2); glVertex2f(x1 + lineWidth, y2 - lineWidth);
		glVertex2f(x2, y2); glVertex2f(x2 - lineWidth, y2 - lineWidth);
		glVertex2f(x2, y1); glVertex2f(x2 - lineWidth, y1 + lineWidth);
		glVertex2f(x1, y1); glVertex2f(x1 + lineWidth, y1 + lineWidth);
	}
	
	private void end(boolean cached)
	{
		if (!cached) {
			GLListManager.endList();
		}
		// Matches the push in begin on both the cached and recording paths.
		glPopMatrix();
	}
	
	private boolean begin(float x, float y, float alpha, float rotAngle, boolean useFader)
	{
		glPushMatrix();
		glTranslatef(x, y, 0);
		
		float f = fader.getBrightness();
		// Scaling by brightness makes the shape grow from its center as it fades in.
		glScalef(f, f, 1);
		
		glDisable(GL_TEXTURE_2D);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glColor4ub((byte) color.getRed(), 
			   (byte) color.getGreen(), 
			   (byte) color.getBlue(), 
			   (byte) (color.getAlpha() * alpha));
		
		// If callList succeeds, the caller skips vertex emission; otherwise a new list starts
		// recording, and its token replaces the old one.
		if (GLListManager.callList(token)) return true;
		token = GLListManager.beginList();
		return false;
	}

}
