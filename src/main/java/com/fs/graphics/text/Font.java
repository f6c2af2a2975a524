/*
 * Builds a java.awt.Font and its FontMetrics from the path at construction, so getStringWidth and
 * getLineHeight work without GL. A BitmapFont is made from the same java.awt.Font on the first
 * drawString, so that call needs a current GL context.
 */
package com.fs.graphics.text;

import com.fs.starfarer.util.BitmapFont;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A font named by its file path. The font files are not shipped, so a sans-serif system font
 * stands in, at the pixel size in the file name (14 if it has none, as in "victor14.fnt"). It
 * measures text without GL; its glyph atlas is made on the first draw.
 */
public class Font {

	private java.awt.Font awtFont;
	private FontMetrics metrics;
	private BitmapFont bitmapFont;

	public Font(String path) {
		// The match is the first number in the last path segment: "fonts2/orbitron20.fnt" gives
		// 20, since the "2" of "fonts2" is followed by a slash.
		Matcher size = Pattern.compile("(\\d+)[^/]*$").matcher(path);
		awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, size.find() ? Integer.parseInt(size.group(1)) : 14);
		metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);
	}

	/**
	 * The width the glyph atlas draws: each character advances one pixel less than its width in
	 * the font.
	 */
	public float getStringWidth(String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			// Three characters 8 pixels wide measure 21.
			width += metrics.charWidth(text.charAt(i)) - 1;
		}
		return Math.max(0, width);
	}

	public float getLineHeight() {
		return metrics.getHeight();
	}

	/**
	 * Draws one line with its lower left corner at (x, y) in the current GL color.
	 */
	public void drawString(String text, float x, float y, float scale) {
		if (bitmapFont == null) bitmapFont = new BitmapFont(awtFont, true);
		bitmapFont.drawString(x, y, text, scale, scale);
	}
}
