/*
 * Checks how MutableStat and StatBonus combine modifiers keyed by source id: percents are summed
 * onto the base, then flats are added, then the product of the multipliers is applied. A source
 * replaces its own modifier of one kind, and unmodify removes only that kind. It also checks
 * temporary flat mods that expire after their days, and ShipwideAIFlags that expire and carry a
 * value.
 */
package com.fs.starfarer.api.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;

public class MutableStatTest {

	@Test
	public void percentScalesTheBaseThenFlatIsAddedThenMultipliersApply() {
		MutableStat stat = new MutableStat(100f);
		stat.modifyPercent("a", 50f);
		stat.modifyPercent("b", -10f);
		stat.modifyFlat("c", 20f);
		stat.modifyMult("d", 0.5f);
		stat.modifyMult("e", 3f);
		// Percents sum to +40, flats to 20 and multipliers to 1.5: (140 + 20) × 1.5 = 240.
		assertEquals((100f * 1.4f + 20f) * 1.5f, stat.getModifiedValue(), 0.001f);
		assertEquals(100f, stat.getBaseValue(), 0f);
	}

	@Test
	public void aSourceReplacesItsOwnModifierAndUnmodifyRemovesOnlyThatKind() {
		MutableStat stat = new MutableStat(10f);
		stat.modifyFlat("trade", 5f);
		stat.modifyFlat("trade", 2f, "again");
		stat.modifyMult("trade", 2f);
		// The second flat from "trade" replaces the first: (10 + 2) × 2 = 24.
		assertEquals(24f, stat.getModifiedValue(), 0.001f);
		assertEquals(2f, stat.getFlatMods().get("trade").value, 0f);

		stat.unmodifyFlat("trade");
		assertNull(stat.getFlatMods().get("trade"));
		assertEquals(20f, stat.getModifiedValue(), 0.001f);
		stat.unmodifyMult("trade");
		stat.unmodifyMult("never set");
		// Removing a multiplier that was never set does nothing, and the value is back at the base
		// 10.
		assertEquals(10, stat.getModifiedInt());
	}

	@Test
	public void statBonusAppliesToTheValueItIsGiven() {
		StatBonus bonus = new StatBonus();
		assertEquals(300f, bonus.computeEffective(300f), 0f);
		bonus.modifyMult("arrival", 0.5f);
		bonus.modifyPercent("skill", 20f);
		bonus.modifyFlat("mod", 30f);
		// Same order as MutableStat, but applied to the value passed in: (360 + 30) × 0.5 = 195.
		assertEquals((300f * 1.2f + 30f) * 0.5f, bonus.computeEffective(300f), 0.001f);
		bonus.unmodifyMult("arrival");
		assertEquals(390f, bonus.computeEffective(300f), 0.001f);
	}

	@Test
	public void temporaryModifiersRunOutAfterTheirDays() {
		MutableStatWithTempMods stat = new MutableStatWithTempMods(0f);
		stat.addTemporaryModFlat(2f, "short", null, 3f);
		stat.addTemporaryModFlat(5f, "long", null, 4f);
		stat.modifyFlat("kept", 1f);
		stat.advance(1.5f);
		// The first argument is the days and the last is the value, so after 1.5 days all three
		// count: 3 + 4 + 1 = 8.
		assertEquals(8f, stat.getModifiedValue(), 0.001f);
		stat.advance(0.5f);
		// At 2 days "short" has run out, leaving 4 + 1.
		assertEquals(5f, stat.getModifiedValue(), 0.001f);
		// Reusing the source "long" replaces that mod with one lasting 1 day at -2; after that day
		// only the kept 1 remains.
		stat.addTemporaryModFlat(1f, "long", null, -2f);
		stat.advance(1f);
		assertEquals(1f, stat.getModifiedValue(), 0.001f);
	}

	@Test
	public void aiFlagsLastTheirDurationAndCarryTheirValue() {
		ShipwideAIFlags flags = new ShipwideAIFlags();
		flags.setFlag(AIFlags.BACK_OFF);
		flags.setFlag(AIFlags.SAFE_VENT, 0.2f);
		flags.setFlag(AIFlags.BACK_OFF_MIN_RANGE, 5f, 3700f);
		// After 0.5 seconds the flag set for 0.2 is gone, while the one set without a duration is
		// still there.
		flags.advance(0.5f);
		assertTrue(flags.hasFlag(AIFlags.BACK_OFF));
		assertFalse(flags.hasFlag(AIFlags.SAFE_VENT));
		// The third argument of setFlag is the value that getCustom reads back.
		assertEquals(3700f, flags.getCustom(AIFlags.BACK_OFF_MIN_RANGE));
		flags.advance(ShipwideAIFlags.DEFAULT_DURATION);
		assertFalse(flags.hasFlag(AIFlags.BACK_OFF));
		flags.unsetFlag(AIFlags.BACK_OFF_MIN_RANGE);
		assertNull(flags.getCustom(AIFlags.BACK_OFF_MIN_RANGE));
	}
}
