/*
 * A read-only view of the threat picture; ThreatEvaluator provides it by way of TargetSelector.
 */
package com.fs.starfarer.combat.ai;

/**
 * The threat picture a system AI reads: distance to the main threat (0 with none), whether that
 * threat is fixed in place, and its entry.
 */
public interface TargetData {

	public float getRange();

	public boolean isFixed();

	public TargetSelector.TargetInfo getHolder();
}
