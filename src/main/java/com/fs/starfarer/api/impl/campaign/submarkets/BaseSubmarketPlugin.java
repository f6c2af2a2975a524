package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.fleet.CargoData;

/**
 * A submarket that trades through its own hold at its market's tariff, and takes nothing the
 * market's faction bans.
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
		if (cargo == null) cargo = new CargoData(true);
		return cargo;
	}

	public CargoAPI getCargoNullOk() {
		return cargo;
	}

	public boolean isIllegalOnSubmarket(String commodityId, TransferAction action) {
		return ((Market) submarket.getMarket()).isIllegal(commodityId);
	}

	public boolean isIllegalOnSubmarket(CargoStackAPI stack, TransferAction action) {
		return false;
	}

	public float getTariff() {
		return ((Market) submarket.getMarket()).getTariff().getModifiedValue();
	}
}
