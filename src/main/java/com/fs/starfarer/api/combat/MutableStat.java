/*
 * Wraps a fixed base with a StatBonus and hands every modify and unmodify call straight to it, so
 * the modified value is worked out afresh on each read. Example: base 100, +50 percent, flat +10
 * and mult 2 give (100 * 1.5 + 10) * 2 = 320.
 */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;

/**
 * A value with flat, percent and multiplier modifiers, each kept by source id: a new modifier
 * from the same source replaces the old one. Modified value: (base * (1 + percent / 100) + flat) * mult.
 */
public class MutableStat {

	/**
	 * One modifier: its source id, which is also its key in the map, its value and an optional
	 * description.
	 */
	public static class StatMod {
		public String source;
		public String desc;
		public float value;

		public StatMod(String source, float value, String desc) {
			this.source = source;
			this.value = value;
			this.desc = desc;
		}
	}

	private float base;
	private StatBonus mods = new StatBonus();

	public MutableStat(float base) {
		this.base = base;
	}

	public float getBaseValue() {
		return base;
	}

	public void modifyFlat(String source, float value) {
		mods.modifyFlat(source, value);
	}

	public void modifyFlat(String source, float value, String desc) {
		mods.modifyFlat(source, value, desc);
	}

	public void modifyPercent(String source, float value) {
		mods.modifyPercent(source, value);
	}

	public void modifyMult(String source, float value) {
		mods.modifyMult(source, value);
	}

	public void unmodifyFlat(String source) {
		mods.unmodifyFlat(source);
	}

	public void unmodifyMult(String source) {
		mods.unmodifyMult(source);
	}

	public LinkedHashMap<String, StatMod> getFlatMods() {
		return mods.getFlatBonuses();
	}

	public float getModifiedValue() {
		return mods.computeEffective(base);
	}

	public int getModifiedInt() {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
		return Math.round(getModifiedValue());
	}
}
