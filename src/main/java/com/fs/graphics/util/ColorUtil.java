/*
 * Builds new java.awt.Color values from existing ones and pushes colors into the fixed-function GL
 * state. The Color-returning helpers pass every channel through clamp, so results always stay in
 * 0..255. Every GL color setter ends in glColor(Color), which sends the four channels as bytes.
 * The projection helpers finish with the model-view matrix current and reset.
 */
package com.fs.graphics.util;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Color arithmetic, the GL color setters, and the GL screen, projection and timer helpers that
 * the drawing loops use. Alphas given as int are 0..255; as float, fractions.
 */
public class ColorUtil {

	/**
	 * The alpha is clamped, so 300 becomes 255 and -5 becomes 0, instead of reaching the Color
	 * constructor out of range, where it would throw.
	 */
	public static Color withAlpha(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), clamp(alpha));
	}

	public static Color withAlpha(Color color, float alpha) {
		// The fraction is truncated, so 0.5 gives 127 (127.5 cut down), not 128.
		return withAlpha(color, (int) (alpha * 255f));
	}

	public static Color scaleAlpha(Color color, float mult) {
		// Example: alpha 200 times 1.5 is 300, which clamps to 255.
		return withAlpha(color, (int) (color.getAlpha() * mult));
	}

	/**
	 * Scales red, green and blue, keeping alpha.
	 */
	public static Color scale(Color color, float mult) {
		// Each channel is truncated and then clamped: a red of 200 times 1.5 is 300 and stays at
		// 255, while times 0.5 it becomes 100.
		return new Color(clamp((int) (color.getRed() * mult)), clamp((int) (color.getGreen() * mult)),
				clamp((int) (color.getBlue() * mult)), color.getAlpha());
	}

	public static Color scaleColor(Color color, float mult) {
		return scale(color, mult);
	}

	public static Color getDimmed(Color color) {
		return scale(color, 0.5f);
	}

	/**
	 * The color the fraction f of the way from a to b, alpha included.
	 */
	public static Color blend(Color a, Color b, float f) {
		// Unlike scale, channels here are rounded, not truncated: going from 0 to 255 at f 0.5
		// gives 128 (127.5 rounded).
		return new Color(mix(a.getRed(), b.getRed(), f), mix(a.getGreen(), b.getGreen(), f),
				mix(a.getBlue(), b.getBlue(), f), mix(a.getAlpha(), b.getAlpha(), f));
	}

	public static Color interpolate(Color a, Color b, float f) {
		return blend(a, b, f);
	}

	public static void glColor(Color color) {
		// Each byte cast keeps the low eight bits and glColor4ub reads them as unsigned, so 200
		// arrives as 200 even though the Java byte is negative.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
	}

	public static void setGlColor(Color color) {
		glColor(color);
	}

	public static void setColor(Color color) {
		glColor(color);
	}

	/**
	 * Sets the GL color with the color's alpha times alphaMult.
	 */
	public static void glColor(Color color, float alphaMult) {
		// The call goes through setColor(Color, int), so a multiplier above 1 cannot push alpha
		// past 255.
		setColor(color, (int) (color.getAlpha() * alphaMult));
	}

	public static void applyColor(Color color, float alphaMult) {
		glColor(color, alphaMult);
	}

	/**
	 * Sets the GL color with the given alpha in place of the color's own.
	 */
	public static void setColor(Color color, int alpha) {
		glColor(withAlpha(color, alpha));
	}

	public static void setColorFloat(Color color, float alpha) {
		// A fraction of 1 becomes 255, and values outside 0..1 are clamped downstream.
		setColor(color, (int) (alpha * 255f));
	}

	public static void setAlphaFraction(Color color, float alpha) {
		setColorFloat(color, alpha);
	}

	/**
	 * Sets the GL color with the given alpha and returns that color.
	 */
	public static Color setAlpha(Color color, int alpha) {
		Color result = withAlpha(color, alpha);
		glColor(result);
		return result;
	}

	public static void clearScreen() {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Projects the world window left..right x bottom..top onto the screen, depths -far..far, and
	 * clears the model transform.
	 */
	public static void setOrtho(float left, float right, float bottom, float top, float far) {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The near and far planes are -far and far, so the depth range is symmetric about zero.
		GL11.glOrtho(left, right, bottom, top, -far, far);
		// This leaves the model-view matrix current and set to identity, so drawing afterwards
		// starts untransformed.
		resetTransform();
	}

	public static void setScreenOrtho(float width, float height, float far) {
		setOrtho(0, width, 0, height, far);
	}

	public static void resetTransform() {
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}

	public static long currentTimeMillis() {
		// The value comes from nanoTime, so it only measures intervals. It is not wall-clock time,
		// and it may be negative.
		return System.nanoTime() / 1000000L;
	}

	private static int mix(int a, int b, float f) {
		// This is a linear step from a toward b: f of 0 gives a and 1 gives b. An f outside 0..1
		// overshoots until clamp stops it.
		return clamp(Math.round(a + (b - a) * f));
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
