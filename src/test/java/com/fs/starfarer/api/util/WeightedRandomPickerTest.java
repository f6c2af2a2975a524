/*
 * Checks that the weighted picker chooses items in proportion to their weights, never returns a
 * zero-weight item, and returns null when no item has positive weight.
 */
package com.fs.starfarer.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

public class WeightedRandomPickerTest {
	
	@Test
	public void picksByWeightAndNeverAZeroWeight() {
		WeightedRandomPicker<String> picker = new WeightedRandomPicker<String>(new Random(1));
		picker.add("never", 0f);
		picker.add("rare", 1f);
		picker.add("common", 9f);
		int common = 0;
		for (int i = 0; i < 1000; i++) {
			String pick = picker.pick();
			if (pick.equals("never")) throw new AssertionError("a zero-weight item was picked");
			if (pick.equals("common")) common++;
		}
		// "common" holds 9 of the 10 total weight, so about 900 of 1000 picks are expected; the
		// seeded Random(1) keeps the count repeatable, and 40 is the allowed slack.
		assertEquals(900, common, 40);
	}
	
	@Test
	public void pickIsNullWithoutPositiveWeight() {
		WeightedRandomPicker<String> picker = new WeightedRandomPicker<String>();
		assertNull(picker.pick());
		picker.add("zero", 0f);
		assertNull(picker.pick());
	}
}
