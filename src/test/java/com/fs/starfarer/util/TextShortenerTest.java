package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;

import com.fs.graphics.text.FontLibrary;
import com.fs.graphics.text.TextRenderer;

import org.junit.Test;

public class TextShortenerTest {
	
	private static final String FONT = "graphics/fonts/victor14.fnt";
	
	private static float width(String text) {
		return new TextRenderer(FontLibrary.getFont(FONT)).getTextWidth(text);
	}
	
	@Test
	public void textThatFitsStaysAsItIs() {
		assertEquals("Onslaught", TextShortener.shortenName("Onslaught", FONT, width("Onslaught")));
	}
	
	@Test
	public void specificShipRulesRunBeforeTheGeneralOnes() {
		TextShortener ship = TextShortener.createShipShortener(FONT, width("Onslaught BC"));
		assertEquals("Onslaught BC", ship.shorten("Onslaught Battlecruiser"));
		assertEquals("Eagle CL", TextShortener.createShipShortener(FONT, width("Eagle CL")).shorten("Eagle Light Cruiser"));
	}
	
	@Test
	public void longerWeaponWordsRunBeforeTheirPrefixes() {
		assertEquals("bmbrd Gun", TextShortener.shortenName("Bombardment Gun", FONT, width("bmbrd Gun")));
		assertEquals("Meridian System", TextShortener.shortenName("Meridian Star System", FONT, width("Meridian System")));
	}
	
	@Test
	public void trimsWithAnEllipsisWhenNoRuleIsEnough() {
		String result = TextShortener.shortenName("Onslaught", FONT, width("Ons..."));
		assertEquals("Ons...", result);
	}
}
