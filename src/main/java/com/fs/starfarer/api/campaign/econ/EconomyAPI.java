/*
 * Looks up markets by id or as a list, and keeps the update listeners that are told, by commodity
 * id, when a commodity is updated.
 */
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

public interface EconomyAPI {

	public static interface EconomyUpdateListener {
		void commodityUpdated(String commodityId);
		/**
		 * An expired listener is dropped at the next update instead of being told of it.
		 */
		boolean isEconomyListenerExpired();
	}

	MarketAPI getMarket(String id);
	List<MarketAPI> getMarketsCopy();
	/**
	 * A listener can be taken off through removeUpdateListener.
	 */
	List<EconomyUpdateListener> getUpdateListeners();
	void removeUpdateListener(EconomyUpdateListener listener);
}
