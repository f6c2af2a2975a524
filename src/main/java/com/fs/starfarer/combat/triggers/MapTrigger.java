/*
 * A single callback taking the elapsed time; implementations decide when to act.
 */
package com.fs.starfarer.combat.triggers;

/**
 * A mission rule the battle checks every frame, such as a defeat condition.
 */
public interface MapTrigger {
	void advance(float amount);
}
