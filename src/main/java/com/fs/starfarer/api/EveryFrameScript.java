/*
 * A script with a per-frame advance step and two status flags, isDone and runWhilePaused.
 */
package com.fs.starfarer.api;

public interface EveryFrameScript {

	boolean isDone();

	boolean runWhilePaused();

	void advance(float amount);
}
