/*
 * Holds a string plus layout and style settings. Every measure and draw recomputes the lines with
 * getLines, which splits, wraps and trims them using the font's widths and the scale, so a change
 * to the text, scale, size or wrapping takes effect on the next call. render draws an optional
 * black shadow and then the text through renderLines, which sets the transform, blend and color
 * and hands each line to Font.drawString.
 */
package com.fs.graphics.text;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Draws a text in one font: line by line from its upper left corner, or centered on its point,
 * scaled and turned by its angle. With a size set and wrapping on, lines break between words to
 * fit the width, and lines below the height are left out.
 */
public class TextRenderer {

	private Font font;
	private String text = "";
	private Color color = Color.white;
	private float alpha = 1f;
	private boolean centered = false;
	private boolean visible = true;
	private boolean wrapped = true;
	private float angle = 0;
	private float scale = 1f;
	private float lineSpacing = 0;
	/**
	 * -1 means no limit; only positive values are checked.
	 */
	private float maxWidth = -1, maxHeight = -1;
	private boolean shadow = false, additive = false;

	public TextRenderer(Font font) {
		this.font = font;
	}

	public TextRenderer(String text, String fontPath) {
		this(FontRepository.getFont(fontPath));
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * With a shadow, the text is first drawn in black one pixel down and right.
	 */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Multiplies the color's alpha.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setAlphaMult(float alpha) {
		setAlpha(alpha);
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setRenderFlag(boolean render) {
		setVisible(render);
	}

	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setSize(float width, float height) {
		maxWidth = width;
		maxHeight = height;
	}

	public float getTextWidth(String text) {
		return font.getStringWidth(text) * scale;
	}

	public float getWidth() {
		float width = 0;
		for (String line : getLines()) {
			width = Math.max(width, getTextWidth(line));
		}
		return width;
	}

	public float getHeight() {
		return getLines().size() * getLineStep();
	}

	private float getLineStep() {
		return (font.getLineHeight() + lineSpacing) * scale;
	}

	/**
	 * The lines drawn: the text split at line breaks, and between words where wrapping is on.
	 */
	List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty parts, so "a\n" gives two lines, the second one empty.
		for (String paragraph : text.split("\n", -1)) {
			// null until the first word, so leading spaces are kept
			String line = null;
			for (String word : paragraph.split(" ", -1)) {
				String longer = line == null ? word : line + " " + word;
				// A break needs visible text already on the line, so a word wider than maxWidth on
				// its own stays whole. With maxWidth 50, "aa bb" at 45 fits but "aa bb cc" at 70
				// breaks before "cc", and the space at the break is dropped.
				if (wrapped && maxWidth > 0 && line != null && !line.trim().isEmpty() && getTextWidth(longer) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		if (maxHeight > 0) {
			// With a line step of 20 and maxHeight 50, two lines are kept; at least one line
			// always is.
			int fit = Math.max(1, (int) (maxHeight / getLineStep()));
			while (lines.size() > fit) lines.remove(lines.size() - 1);
		}
		return lines;
	}

	public void render(float x, float y) {
		if (!visible) return;
		// The shadow goes first so the text covers it; it also gets the alpha multiplier.
		if (shadow) renderLines(x + 1, y - 1, Color.black);
		renderLines(x, y, color);
	}

	/**
	 * Draws the next renders additively (true) or normally blended (false).
	 */
	public void setAdditiveBlend(boolean additive) {
		this.additive = additive;
	}

	private void renderLines(float x, float y, Color color) {
		List<String> lines = getLines();
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		// Raising by half the height, after the rotation, centers the block of lines on the point
		// within the turned frame.
		if (centered) GL11.glTranslatef(0, getHeight() / 2f, 0);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * alpha));
		float top = 0;
		for (String line : lines) {
			float left = centered ? -getTextWidth(line) / 2f : 0;
			// Each line's lower left corner sits one scaled line height below its top; with line
			// height 16, spacing 4 and scale 1, the first two lines sit at -16 and -36.
			font.drawString(line, left, top - font.getLineHeight() * scale, scale);
			top -= getLineStep();
		}
		GL11.glPopMatrix();
	}

	/**
	 * draw, setPosition and setLocation are the callers' names for render.
	 */
	public void draw(float x, float y) {
		render(x, y);
	}

	public void setPosition(float x, float y) {
		render(x, y);
	}

	public void setLocation(float x, float y) {
		render(x, y);
	}
}
