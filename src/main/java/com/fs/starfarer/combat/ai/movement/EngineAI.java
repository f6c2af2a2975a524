/*
 * Implementations keep the values set here and apply them on each advance; BasicEngineAI is one,
 * and its settings last until set again.
 */
package com.fs.starfarer.combat.ai.movement;

/**
 * Turns a wished heading, speed and facing into the ship's engine commands each frame.
 */
public interface EngineAI {

	/**
	 * Heading in degrees and speed as a fraction of the ship's top speed.
	 */
	public void setDesiredHeading(float angle, float speedFraction);

	/**
	 * Float.MAX_VALUE for no wish: the ship then faces where it heads.
	 */
	public void setDesiredFacing(float facing);

	public void setAvoidingCollision(boolean avoidingCollision);

	public void setAlwaysAccelerate(boolean alwaysAccelerate);

	public void advance(float amount);
}
