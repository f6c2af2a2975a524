/*
 * Checks Ordinals.toOrdinal: 1, 2 and 3 take st, nd and rd, while 11, 12, 13, 111 and 112 take th.
 * Numbers such as 21, 22 and 101 follow their last digit.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrdinalsTest {
	
	@Test
	public void suffixesIncludingTheTeens() {
		String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "101st", "111th", "112th"};
		int[] numbers = {1, 2, 3, 4, 11, 12, 13, 21, 22, 101, 111, 112};
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(expected[i], Ordinals.toOrdinal(numbers[i]));
		}
	}
}
