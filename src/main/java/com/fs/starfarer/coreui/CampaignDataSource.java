/*
 * Answers the core UI's data queries by reading the campaign engine on every call, so nothing is
 * cached and each result reflects the current player fleet and character. The fixed flags mark
 * campaign mode: ship names can be edited, refit changes are saved at once and the stock variant
 * editor is off.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.coreui.refit.RefitPanel;
import com.fs.starfarer.coreui.refit.auto.SavedVariantData;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ModSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The core UI's data in the campaign: the player's fleet, its hold, the player's character, the
 * hull mods the player knows and the variants the player saved.
 */
public class CampaignDataSource implements CoreUIDataSource {

	private CampaignEngine engine;

	public CampaignDataSource(CampaignEngine engine) {
		this.engine = engine;
	}

	public List<ModSpec> getAvailableHullMods() {
		List<ModSpec> mods = new ArrayList<ModSpec>();
		// Ids without a loaded mod spec are skipped, so the list can be shorter than the known
		// ids.
		for (String id : engine.getCharacterData().getHullMods()) {
			if (SpecStore.hasSpec(ModSpec.class, id)) mods.add(SpecStore.getSpec(ModSpec.class, id));
		}
		return mods;
	}

	public CargoAPI getCargo() {
		return getPlayerFleet().getCargo();
	}

	public List<FleetMember> getFleetMembers() {
		return getPlayerFleet().getMembers();
	}

	public FleetData getFleetData() {
		return getPlayerFleet().getFleetData();
	}

	public CampaignFleet getPlayerFleet() {
		return engine.getPlayerFleet();
	}

	public CharacterStats getPlayerStats() {
		return engine.getCharacterData().getPerson().getStats();
	}

	/**
	 * The fleet takes up the member's new state.
	 */
	public void notifyFleetMemberChanged(RefitPanel panel, FleetMember member) {
		// The whole player fleet is resynced; the panel and member given are not used.
		getPlayerFleet().forceSync();
	}

	public List<HullVariantSpec> getAvailableVariants() {
		List<HullVariantSpec> variants = new ArrayList<HullVariantSpec>();
		// Built fresh on each call, in the order the saved ids are returned.
		for (String id : getSavedVariantData().getAllSavedVariantIds()) {
			variants.add(getSavedVariantData().getSavedVariant(id));
		}
		return variants;
	}

	public boolean areShipNamesEditable() {
		return true;
	}

	public void notifyCoreUIDismissed() {
	}

	/**
	 * Refit changes apply without a separate save step.
	 */
	public boolean autoSaveRefitChanges() {
		return true;
	}

	public boolean isCampaign() {
		return true;
	}

	public boolean isStockVariantEditor() {
		return false;
	}

	public SavedVariantData getSavedVariantData() {
		return engine.getSavedVariantData();
	}
}
