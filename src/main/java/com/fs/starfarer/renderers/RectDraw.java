/*
 * Draws untextured rectangles, quads and outlines in immediate mode. drawRect and its three
 * aliases fill with blending off and then turn blending on again. drawQuad blends, additively or
 * normally, and drawOutline builds a frame from four drawQuad strips. Every call leaves texturing
 * off, so later textured drawing must turn it back on.
 */
package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Untextured rectangles and quads. The rectangle calls write their colour straight into the frame
 * buffer with blending off, so that with a colour mask they can set or clear destination alpha.
 */
public class RectDraw {

	public static final Color DEFAULT_COLOR = Color.white;
	/** Fill colours for rectangles drawn only to clear destination alpha. */
	public static final Color DEFAULT_FLAGS = new Color(0, 0, 0, 0);
	/**
	 * The same object as DEFAULT_FLAGS.
	 */
	public static final Color fillType = DEFAULT_FLAGS;
	/** Radius of a selection indicator that has no bounds of its own. */
	public static final float defaultBounds = 20f;

	/**
	 * Fills (x, y, w, h) with color, its alpha scaled by alphaMult, blending off.
	 */
	public static void drawRect(float x, float y, float w, float h, Color color, float alphaMult) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
		// With alphaMult 1 the colour's alpha is kept as is. glColor4ub reads the bytes as
		// unsigned, so 255 cast to byte still gives full intensity.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * alphaMult));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x, y + h);
		GL11.glVertex2f(x + w, y + h);
		GL11.glVertex2f(x + w, y);
		GL11.glEnd();
		// Turns blending on whatever its state before the call, and leaves texturing off.
		GL11.glEnable(GL11.GL_BLEND);
	}

	public static void fillRect(float x, float y, float w, float h, Color color, float alphaMult) {
		drawRect(x, y, w, h, color, alphaMult);
	}

	public static void draw(float x, float y, float w, float h, Color color, float alphaMult) {
		drawRect(x, y, w, h, color, alphaMult);
	}

	public static void renderRect(float x, float y, float w, float h, Color color, float alphaMult) {
		drawRect(x, y, w, h, color, alphaMult);
	}

	/**
	 * A blended quad through four corners, additive or normal.
	 */
	public static void drawQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
			Color color, float alphaMult, boolean additive) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// The blend function chosen here stays set after the call.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * alphaMult));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x2, y2);
		GL11.glVertex2f(x3, y3);
		GL11.glVertex2f(x4, y4);
		GL11.glEnd();
	}

	/**
	 * A blended rectangle outline of the given line width.
	 */
	public static void drawOutline(float x, float y, float w, float h, float lineWidth, Color color, float alphaMult) {
		// Strips run along the bottom and top, then the left and right, each lying inside the
		// rectangle: x 10, w 100 and lineWidth 2 put the left strip on 10 to 12 and the right on
		// 108 to 110. The side strips span the full height, so each corner square is drawn twice.
		drawQuad(x, y, x, y + lineWidth, x + w, y + lineWidth, x + w, y, color, alphaMult, false);
		drawQuad(x, y + h - lineWidth, x, y + h, x + w, y + h, x + w, y + h - lineWidth, color, alphaMult, false);
		drawQuad(x, y, x, y + h, x + lineWidth, y + h, x + lineWidth, y, color, alphaMult, false);
		drawQuad(x + w - lineWidth, y, x + w - lineWidth, y + h, x + w, y + h, x + w, y, color, alphaMult, false);
	}
}
