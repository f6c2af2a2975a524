/*
 * Checks TextShortener against widths measured in the same font, so each limit is exactly the
 * width of the expected output. Text that fits is kept as it is, word rules shorten ship and
 * weapon names, and cutting with an ellipsis comes last.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;

import com.fs.graphics.text.FontLibrary;
import com.fs.graphics.text.TextRenderer;

import org.junit.Test;

public class TextShortenerTest {
	
	private static final String FONT = "graphics/fonts/victor14.fnt";
	
	/**
	 * Measures text in the test font, giving limits that fit the expected string exactly.
	 */
	private static float width(String text) {
		return new TextRenderer(FontLibrary.getFont(FONT)).getTextWidth(text);
	}
	
	@Test
	public void textThatFitsStaysAsItIs() {
		assertEquals("Kestrel", TextShortener.shortenName("Kestrel", FONT, width("Kestrel")));
	}
	
	@Test
	public void specificShipRulesRunBeforeTheGeneralOnes() {
		TextShortener ship = TextShortener.createShipShortener(FONT, width("Kestrel BC"));
		assertEquals("Kestrel BC", ship.shorten("Kestrel Battlecruiser"));
		// The ship shortener turns Battlecruiser into BC and Light Cruiser into CL.
		assertEquals("Bastion CL", TextShortener.createShipShortener(FONT, width("Bastion CL")).shorten("Bastion Light Cruiser"));
	}
	
	@Test
	public void longerWeaponWordsRunBeforeTheirPrefixes() {
		assertEquals("bmbrd Gun", TextShortener.shortenName("Bombardment Gun", FONT, width("bmbrd Gun")));
		// The general rules turn Bombardment into bmbrd and drop Star from Star System.
		assertEquals("Meridian System", TextShortener.shortenName("Meridian Star System", FONT, width("Meridian System")));
	}
	
	@Test
	public void trimsWithAnEllipsisWhenNoRuleIsEnough() {
		String result = TextShortener.shortenName("Kestrel", FONT, width("Kes..."));
		assertEquals("Kes...", result);
	}
}
