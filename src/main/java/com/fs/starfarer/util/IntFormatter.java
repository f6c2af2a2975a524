/*
 * Formats ints with US-locale grouping, so the separator is a comma on any system locale; -1234
 * gives "-1,234".
 */
package com.fs.starfarer.util;

import java.util.Locale;

/**
 * Whole numbers for display, with a comma between each group of three digits: 1234567 gives
 * "1,234,567".
 */
public class IntFormatter {
	
	public static String format(int n) {
		return String.format(Locale.US, "%,d", n);
	}
}
