/*
 * Contract that the core UI reads all its data from. Implementations supply the cargo, the fleet
 * and its members, the player character, and the hull mods and variants on offer. They answer mode
 * flags that change how the UI behaves, and receive callbacks when a refit panel changes a fleet
 * member or when the UI is dismissed.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.coreui.refit.RefitPanel;
import com.fs.starfarer.coreui.refit.auto.SavedVariantData;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ModSpec;

import java.util.List;

/**
 * Main data source for the coreUI.
 *
 */
public interface CoreUIDataSource {
	List<ModSpec> getAvailableHullMods();
	CargoAPI getCargo();

	List<FleetMember> getFleetMembers();
	FleetData getFleetData();
	
	CampaignFleet getPlayerFleet();	
	CharacterStats getPlayerStats();
	void notifyFleetMemberChanged(RefitPanel panel, FleetMember member);
	List<HullVariantSpec> getAvailableVariants();
	
	boolean areShipNamesEditable();
	void notifyCoreUIDismissed();	
	boolean autoSaveRefitChanges();	
	
	boolean isCampaign();
	boolean isStockVariantEditor();
	SavedVariantData getSavedVariantData();
}
