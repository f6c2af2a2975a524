/*
 * Base for the economy tasks: a subclass supplies doNextBatch and isDone, and advance keeps
 * calling doNextBatch within a per-frame time limit.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.util.DoNotObfuscate;

/**
 * Work split into batches so a long job can spread over frames: each advance runs batches until
 * the task is done or the frame's time budget is used up.
 */
public abstract class MultiFrameTask implements DoNotObfuscate {

	/**
	 * Real time a task may take per frame, in milliseconds.
	 */
	public static final long BUDGET_MS = 2;

	/**
	 * advance can call this when the task is already done, so an implementation must return at
	 * once in that case, as the tasks here do.
	 */
	public abstract void doNextBatch();

	public abstract boolean isDone();

	public abstract String getLoggingIdentifier();

	/**
	 * Runs at least one batch, then more while time is left this frame.
	 */
	public void advance(float amount) {
		long start = System.currentTimeMillis();
		// The do-while runs one batch before checking, so a task moves forward every frame however
		// slow a batch is; if each batch takes about 1 ms, two run per frame.
		do {
			doNextBatch();
		} while (!isDone() && System.currentTimeMillis() - start < BUDGET_MS);
	}
}
