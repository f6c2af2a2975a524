/*
 * Gives a submarket its hold, created on first use, and reads legality and tariff from its market,
 * which must be a Market for the casts. On each fill the open market's hold is reset to the
 * market's availability.
 */
package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.CargoData;

/**
 * A submarket that trades through its own hold at its market's tariff, and takes nothing the
 * market's faction bans. The open market's hold carries its market's goods.
 */
public class BaseSubmarketPlugin implements SubmarketPlugin {

	protected SubmarketAPI submarket;
	protected CargoData cargo;

	public void init(SubmarketAPI submarket) {
		this.submarket = submarket;
	}

	public String getName() {
		return null;
	}

	public CargoAPI getCargo() {
		// Created lazily; getCargoNullOk returns null until this has run once.
		if (cargo == null) cargo = new CargoData(false);
		return cargo;
	}

	/**
	 * The open market's hold carries as many units of each commodity as its market lists as
	 * available; the other holds keep what they hold.
	 */
	public void fillHoldForPlayer() {
		// Identified by its spec id, so the submarket must be a Submarket for the cast.
		if (!"open_market".equals(((Submarket) submarket).getSpecId())) return;
		CargoData hold = (CargoData) getCargo();
		for (CommodityOnMarketAPI com : submarket.getMarket().getAllCommodities()) {
			// Removing the current amount first makes the hold equal availability instead of
			// adding to it: 40 held and 25 available leave 25.
			hold.removeItems(CargoItemType.RESOURCES, com.getId(), hold.getQuantity(CargoItemType.RESOURCES, com.getId()));
			hold.addItems(CargoItemType.RESOURCES, com.getId(), com.getAvailable());
		}
	}

	public CargoAPI getCargoNullOk() {
		return cargo;
	}

	public boolean isIllegalOnSubmarket(String commodityId, TransferAction action) {
		// The action is not consulted; only the market's ban decides.
		return ((Market) submarket.getMarket()).isIllegal(commodityId);
	}

	public boolean isIllegalOnSubmarket(CargoStackAPI stack, TransferAction action) {
		return false;
	}

	public float getTariff() {
		// A free port's multiplier of 0 makes this 0.
		return ((Market) submarket.getMarket()).getTariff().getModifiedValue();
	}
}
