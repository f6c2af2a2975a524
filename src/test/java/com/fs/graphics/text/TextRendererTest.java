/*
 * Checks that TextRenderer wraps lines at spaces to the set width, with each line adding one line
 * height. It also checks that nothing wraps when wrapping is off, that leading spaces are kept,
 * and that lines below the set height are left out.
 */
package com.fs.graphics.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRendererTest {

	@Test
	public void wrapsBetweenWordsToTheWidthKeepsLeadingSpacesAndLeavesOutLinesBelowTheHeight() {
		TextRenderer text = new TextRenderer("alpha beta gamma", "graphics/fonts/victor14.fnt");
		float line = text.getHeight();
		// One pixel wider than "alpha beta", so "gamma" wraps to a second line.
		text.setSize(text.getTextWidth("alpha beta") + 1, 100);
		assertEquals("[alpha beta, gamma]", text.getLines().toString());
		assertEquals(2 * line, text.getHeight(), 0.01f);

		text.setWrapped(false);
		assertEquals("[alpha beta gamma]", text.getLines().toString());
		text.setText("    - indented");
		assertEquals("[    - indented]", text.getLines().toString());
		text.setText("a\nb\nc");
		text.setSize(100, line * 2);
		assertEquals("[a, b]", text.getLines().toString());
	}
}
