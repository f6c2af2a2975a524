/*
 * Drives one submarket: init binds it to its SubmarketAPI, and the plugin then supplies the cargo,
 * the tariff and legality checks per commodity id or per cargo stack.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public interface SubmarketPlugin {

	public static enum TransferAction {
	}

	void init(SubmarketAPI submarket);
	/**
	 * A name that replaces the spec's, or null.
	 */
	String getName();
	CargoAPI getCargo();
	/**
	 * Fills the hold as the player opens the market, before the cargo tab shows it.
	 */
	void fillHoldForPlayer();
	/**
	 * Like getCargo, but null when no cargo has been made yet.
	 */
	CargoAPI getCargoNullOk();
	/**
	 * One overload checks a commodity by id, the other a concrete cargo stack.
	 */
	boolean isIllegalOnSubmarket(String commodityId, TransferAction action);
	boolean isIllegalOnSubmarket(CargoStackAPI stack, TransferAction action);
	float getTariff();
}
