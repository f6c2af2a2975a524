/*
 * The label wraps a text renderer that lays out the text and also keeps its own copy of the text
 * for highlight lookups, so setText updates both. Sizing works two ways. The auto-size methods
 * size the renderer first and then the label, while any other resize rewraps the renderer at the
 * label's width. Rendering works out a left x and a top y from the alignment, then draws the base
 * pass, the highlight passes, and an optional additive pass at the same point.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.LabelAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A text in one font, aligned inside the label's rectangle. Highlighted substrings are drawn over
 * it in the highlight colour; an additive colour, when set, brightens the whole text.
 */
public class TextLabel extends ComponentBase implements LabelAPI {

	private TextRenderer renderer;
	private String text;
	private Color color;
	private Alignment alignment;
	private Color additiveColor;
	private Color highlightColor;
	/**
	 * Each entry is located by its last occurrence in the text when drawn.
	 */
	private List<String> highlights = new ArrayList<String>();

	public TextLabel(String text, String font, Color color, boolean wrapped, Alignment alignment) {
		renderer = new TextRenderer(text, font);
		renderer.setWrapped(wrapped);
		this.text = text;
		this.color = color;
		this.alignment = alignment;
	}

	public TextRenderer getRenderer() {
		return renderer;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		renderer.setText(text);
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public void setAdditiveColor(Color additiveColor) {
		this.additiveColor = additiveColor;
	}

	public void setHighlightColor(Color color) {
		this.highlightColor = color;
	}

	/**
	 * Duplicates are kept, and nothing ever removes an entry, not even setText.
	 */
	public void highlightLast(String substring) {
		highlights.add(substring);
	}

	/**
	 * Sizes the label to its text on one line.
	 */
	public void autoSize() {
		renderer.setSize(-1, -1);
		// setSize calls sizeChanged, which sets the renderer's width to the width just measured.
		setSize(renderer.getWidth(), renderer.getHeight());
	}

	/**
	 * Wraps the text at width and sizes the label to the result.
	 */
	public void autoSizeToWidth(float width) {
		renderer.setSize(width, -1);
		setSize(renderer.getWidth(), renderer.getHeight());
	}

	@Override
	public void sizeChanged(float width, float height) {
		// Only the width is fixed here; the renderer lays the text out within it.
		renderer.setSize(width, -1);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Position p = getPosition();
		// Uses the renderer's measured size, not the label's, so text smaller than the label can
		// be centred inside it.
		float w = renderer.getWidth(), h = renderer.getHeight();
		float x = p.getX(), top = p.getY() + p.getHeight();
		switch (alignment) {
		// Example: in a label 200 wide, text 120 wide with MID starts at x plus 40. Left
		// alignments keep x.
		case MID: case TMID: case BMID: x += (p.getWidth() - w) / 2f; break;
		case RMID: x += p.getWidth() - w; break;
		default: break;
		}
		switch (alignment) {
		// Example: in a label 50 high, text 20 high is centred with its top 15 below the label's
		// top.
		case MID: case LMID: case RMID: top -= (p.getHeight() - h) / 2f; break;
		// Puts the text's bottom on the label's bottom.
		case BMID: top = p.getY() + h; break;
		default: break;
		}
		renderer.setColor(color);
		renderer.setAlphaMult(alphaMult);
		renderer.render(x, top);
		if (highlightColor != null && !highlights.isEmpty()) {
			renderHighlights(x, top, alphaMult);
		}
		if (additiveColor != null) {
			renderer.setColor(additiveColor);
			renderer.setAdditiveBlend(true);
			renderer.render(x, top);
			renderer.setAdditiveBlend(false);
		}
	}

	/**
	 * Redraws each highlighted substring of a one-line text over its place, in the highlight colour.
	 */
	private void renderHighlights(float x, float top, float alphaMult) {
		// Saved and restored because the loop replaces the renderer's text with each substring in
		// turn.
		String saved = renderer.getText();
		renderer.setColor(highlightColor);
		for (String hl : highlights) {
			int index = text.lastIndexOf(hl);
			// Multi-line text is skipped because the offset is measured along a single line. Empty
			// and absent substrings are skipped too.
			if (hl.isEmpty() || index < 0 || text.indexOf('\n') >= 0) continue;
			renderer.setText(hl);
			// Example: for the text "Planets: 3" with highlight "3", the 3 is drawn at x plus the
			// width of "Planets: ".
			renderer.render(x + renderer.getTextWidth(text.substring(0, index)), top);
		}
		renderer.setText(saved);
	}
}
