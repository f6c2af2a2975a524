/*
 * Runs as a single-batch multi-frame task: the first doNextBatch call asks the economy to update
 * all prices and marks the task done, and isDone reports that.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.util.DoNotObfuscate;

/**
 * The last part of an economy step: every market's prices are brought up to date.
 */
public class FinishEconomyUpdateTask extends MultiFrameTask implements DoNotObfuscate {

	private Economy economy;
	private boolean done = false;

	public FinishEconomyUpdateTask(Economy economy) {
		this.economy = economy;
	}

	public void doNextBatch() {
		// Guards against a second price update if the runner calls again after completion.
		if (done) return;
		economy.updateAllPrices();
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	public String getLoggingIdentifier() {
		return "FinishEconomyUpdateTask";
	}
}
