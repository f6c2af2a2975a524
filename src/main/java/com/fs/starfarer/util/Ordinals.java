/*
 * Appends the English ordinal suffix to an int, chosen from its last two digits.
 */
package com.fs.starfarer.util;

/**
 * English ordinals: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st...
 */
public class Ordinals {
	
	public static String toOrdinal(int n) {
		int lastTwo = Math.abs(n) % 100;
		// 112 gives "112th" and 121 gives "121st"; the sign is ignored, so -1 gives "-1st".
		if (lastTwo >= 11 && lastTwo <= 13) return n + "th";
		switch (lastTwo % 10) {
		case 1: return n + "st";
		case 2: return n + "nd";
		case 3: return n + "rd";
		default: return n + "th";
		}
	}
}
