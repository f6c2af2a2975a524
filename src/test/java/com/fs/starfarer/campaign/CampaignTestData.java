/*
 * Shared fixture for the campaign tests. newSector does the slow loads once per JVM and hands each
 * caller a fresh CampaignEngine. shippedSectorWithUI builds the shipped sector and links a
 * CampaignUIImpl to it, and addPlayerFleet gives an engine a one-ship player fleet. Callers go
 * through newSector before touching specs or settings.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.ResourceLoader;

/**
 * Loads the settings and the core data once, and gives each test a fresh sector.
 */
public class CampaignTestData {

	/**
	 * Static, so the loads run only for the first caller in the JVM, even across test classes.
	 */
	private static boolean loaded = false;

	public static CampaignEngine newSector() throws Exception {
		if (!loaded) {
			// The order is resources, then settings, then the global settings object, then specs.
			ResourceLoader.getInstance().load();
			StarfarerSettings.load();
			Global.setSettings(new StarfarerSettings());
			SpecStore.loadAll(null);
			loaded = true;
		}
		// Each call discards the previous engine, so an engine from an earlier test must not be
		// reused.
		CampaignEngine.resetInstance();
		CampaignEngine engine = CampaignEngine.getInstance();
		engine.setInNewGameAdvance(false);
		return engine;
	}

	/**
	 * The shipped sector, built as CampaignState builds it, with the campaign's UI set.
	 */
	public static CampaignUIImpl shippedSectorWithUI() throws Exception {
		newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		// Set again on the engine that buildSector returns.
		engine.setInNewGameAdvance(false);
		CampaignUIImpl ui = new CampaignUIImpl(1024f, 768f);
		ui.setEngine(engine);
		// The engine and the UI are linked in both directions.
		engine.setCampaignUI(ui);
		return ui;
	}

	/**
	 * The player's fleet, one frigate, near the location's centre.
	 */
	public static CampaignFleet addPlayerFleet(CampaignEngine engine, BaseLocation location) {
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet("player", "Player", true);
		FleetMember member = new FleetMember(0, "kestrel_Standard", FleetMemberType.SHIP);
		member.setFlagship(true);
		fleet.addFleetMember(member);
		engine.setPlayerFleet(fleet);
		// Spawned at (1000, 1000) with no jump point as its origin.
		location.spawnFleet(null, 1000f, 1000f, fleet);
		return fleet;
	}
}
