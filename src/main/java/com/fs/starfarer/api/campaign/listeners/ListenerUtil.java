/*
 * Passes one report to every matching listener: each static method asks getListeners for the
 * listeners of one type and calls the same method on each, passing the arguments through
 * unchanged. getListeners goes through Global.getSector(), so these calls need a sector to exist.
 */
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

import java.util.List;

/**
 * Hands sector-wide reports to the listeners registered with the sector's ListenerManagerAPI.
 */
public class ListenerUtil {

	/**
	 * Tells every FleetEventListener registered with the sector's listener manager; fleet may be
	 * null when the report is not about one fleet.
	 */
	public static void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle) {
		for (FleetEventListener x : getListeners(FleetEventListener.class)) {
			x.reportBattleOccurred(fleet, primaryWinner, battle);
		}
	}

	public static void reportEconomyTick(int iterIndex) {
		// Economy tick and month-end go to CampaignEventListener, not to FleetEventListener.
		for (CampaignEventListener x : getListeners(CampaignEventListener.class)) {
			x.reportEconomyTick(iterIndex);
		}
	}

	public static void reportEconomyMonthEnd() {
		for (CampaignEventListener x : getListeners(CampaignEventListener.class)) {
			x.reportEconomyMonthEnd();
		}
	}

	/**
	 * Looks the manager up on every call rather than keeping it, so each report reads the
	 * manager's list as it stands at that moment.
	 */
	private static <T> List<T> getListeners(Class<T> c) {
		return Global.getSector().getListenerManager().getListeners(c);
	}
}
