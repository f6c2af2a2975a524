/*
 * Holds only the nested options object that a caller fills in to choose which parts of an economy
 * step run.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.util.DoNotObfuscate;

/**
 * The economy step; MainWorkTask2 does the work now. What remains here are the step's options.
 */
public class MainWorkTask implements DoNotObfuscate {

	public static class EconWorkParams implements DoNotObfuscate {
		/**
		 * Both parts are on by default; a caller turns one off to skip income and upkeep or the
		 * stockpile update.
		 */
		public boolean withIncomeAndUpkeep = true;
		public boolean withStockpileUpdate = true;
		/**
		 * A step run outside play (loading, warming up) that tells the player nothing.
		 */
		public boolean forceNonUIStep = false;
	}
}
