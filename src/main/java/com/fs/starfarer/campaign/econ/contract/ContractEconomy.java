/*
 * Pairs the economy with a scratch map that the contract tasks share during a run;
 * PrepStockpilesTask keys it by market id and commodity id.
 */
package com.fs.starfarer.campaign.econ.contract;

import com.fs.starfarer.campaign.econ.Economy;
import com.fs.util.DoNotObfuscate;

import java.util.HashMap;
import java.util.Map;

/**
 * The contract-based way of running the economy: markets with spare goods contract to deliver
 * them to markets short of them. It works on the sector's economy and keeps scratch data for the
 * duration of one round of its tasks.
 */
public class ContractEconomy implements DoNotObfuscate {

	public static boolean DEBUG = false;

	private Economy economy;
	private transient Map<String, Object> tempData = new HashMap<String, Object>();

	public ContractEconomy(Economy economy) {
		this.economy = economy;
	}

	public Economy getEconomy() {
		return economy;
	}

	public Map<String, Object> getTempData() {
		// Field initialisers do not run on deserialization, so this transient map can be null then
		// and is recreated on first use.
		if (tempData == null) tempData = new HashMap<String, Object>();
		return tempData;
	}
}
