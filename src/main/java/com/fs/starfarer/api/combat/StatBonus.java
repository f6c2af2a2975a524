/*
 * Stores each kind of modifier in its own insertion-ordered map keyed by source, and combines them
 * only when computeEffective is given a value, so the same bonus can be applied to different
 * bases.
 */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;

import com.fs.starfarer.api.combat.MutableStat.StatMod;

/**
 * Flat, percent and multiplier modifiers by source id, applied to a value given later:
 * (value * (1 + percent / 100) + flat) * mult. A modifier from a source that already has one
 * of that kind replaces it.
 */
public class StatBonus {

	private LinkedHashMap<String, StatMod> flatBonuses = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> percentBonuses = new LinkedHashMap<String, StatMod>();
	private LinkedHashMap<String, StatMod> multBonuses = new LinkedHashMap<String, StatMod>();

	public void modifyFlat(String source, float value) {
		modifyFlat(source, value, null);
	}

	public void modifyFlat(String source, float value, String desc) {
		flatBonuses.put(source, new StatMod(source, value, desc));
	}

	public void modifyPercent(String source, float value) {
		percentBonuses.put(source, new StatMod(source, value, null));
	}

	public void modifyMult(String source, float value) {
		multBonuses.put(source, new StatMod(source, value, null));
	}

	public void unmodifyFlat(String source) {
		flatBonuses.remove(source);
	}

	public void unmodifyMult(String source) {
		multBonuses.remove(source);
	}

	public LinkedHashMap<String, StatMod> getFlatBonuses() {
		// Returns the map itself, so changes made through it alter later results.
		return flatBonuses;
	}

	public float computeEffective(float baseValue) {
		// Empty maps give flat 0, percent 0 and mult 1, leaving the value unchanged.
		float flat = 0f, percent = 0f, mult = 1f;
		for (StatMod mod : flatBonuses.values()) flat += mod.value;
		// Percents add rather than compound: two +50 make +100, so a base of 10 becomes 20.
		for (StatMod mod : percentBonuses.values()) percent += mod.value;
		// Multipliers compound, and any 0 forces the result to 0 whatever the flats.
		for (StatMod mod : multBonuses.values()) mult *= mod.value;
		return (baseValue * (1f + percent / 100f) + flat) * mult;
	}
}
