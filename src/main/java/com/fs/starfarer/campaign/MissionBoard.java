/*
 * Keeps one availability record per mission plugin, pairing the plugin with the set of entities
 * where it is offered. Records are created lazily the first time any availability call names a
 * plugin, and they leave the board only through removeMission. Each unpaused frame, advance drives
 * every listed mission. Lookups by id return null when nothing matches, while lookups by plugin
 * create a record.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignMissionPlugin;
import com.fs.starfarer.api.campaign.MissionBoardAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MissionBoard implements MissionBoardAPI, DoNotObfuscate {

	private List<MissionAvailability> missions = new ArrayList<MissionAvailability>();
	
	/**
	 * Does nothing while the sector is paused, so missions only progress in unpaused time.
	 */
	public void advance(float amount) {
		if (Global.getSector().isPaused()) return;
		
		// iterate over a copy so the list may change while missions advance
		List<MissionAvailability> copy = new ArrayList<MissionAvailability>(missions);
		for (MissionAvailability an : copy) {
			an.mission.advance(amount);
		}
	}
	
	/**
	 * Counts records whose plugin is an instance of the given class or a subclass of it; it
	 * returns 0 on an empty board.
	 */
	public int getNumMissions(Class<?> type) {
		int n = 0;
		List<MissionAvailability> copy = new ArrayList<MissionAvailability>(missions);
		for (MissionAvailability an : copy) {
			if (type.isInstance(an.getMission())) n++;
		}
		return n;
	}

	/**
	 * Returns a shallow copy that callers can alter without touching the board, unlike
	 * getMissions, which returns the live list.
	 */
	public List<MissionAvailabilityAPI> getMissionsCopy() {
		return new ArrayList<MissionBoardAPI.MissionAvailabilityAPI>(missions);
	}

	public List<MissionAvailability> getMissions() {
		return missions;
	}

	/**
	 * Adds the mission at each connected entity of the market, resolving every token again through
	 * the engine by its id before adding it.
	 */
	public void makeAvailableAt(CampaignMissionPlugin mission, MarketAPI market) {
		// resolve each connected entity through the engine by its id
		for (SectorEntityToken e : market.getConnectedEntities()) {
			SectorEntityToken entity = CampaignEngine.getInstance().getEntityById(e.getId());
			makeAvailableAt(mission, entity);
		}
	}
	
	public void makeAvailableAt(CampaignMissionPlugin mission, java.lang.String sys) {
		SectorEntityToken entity = CampaignEngine.getInstance().getEntityById(sys);
		makeAvailableAt(mission, entity);
	}
	
	/**
	 * Like the entity overload, this creates a record for a mission the board did not yet hold.
	 */
	public void makeUnavailableAt(CampaignMissionPlugin mission, java.lang.String sys) {
		SectorEntityToken entity = CampaignEngine.getInstance().getEntityById(sys);
		makeUnavailableAt(mission, entity);
	}
	
	public void makeAvailableAt(CampaignMissionPlugin mission, SectorEntityToken entity) {
		MissionAvailability availability = getDataForMission(mission);
		availability.availableAt.add(entity);
	}

	/**
	 * Because getDataForMission creates missing records, removing availability for an unknown
	 * mission still adds it to the board with an empty set.
	 */
	public void makeUnavailableAt(CampaignMissionPlugin mission, SectorEntityToken entity) {
		MissionAvailability availability = getDataForMission(mission);
		availability.availableAt.remove(entity);
	}


	public void removeMission(CampaignMissionPlugin mission, boolean cleanup) {
		removeMission(mission.getId(), cleanup);
	}
	
	/**
	 * Removes only the first record whose plugin id matches, and calls the plugin's cleanup only
	 * when asked. An unknown id changes nothing.
	 */
	public void removeMission(java.lang.String id, boolean cleanup) {
		for (MissionAvailability an : new ArrayList<MissionAvailability>(missions)) {
			if (id.equals(an.mission.getId())) {
				missions.remove(an);
				if (cleanup) {
					an.getMission().cleanup();
				}
				break;
			}
		}
	}

	public MissionAvailabilityAPI getAvailabilityForMission(java.lang.String id) {
		return getDataForMission(id);
	}

	/**
	 * Matches by id and returns null if none is found; it never creates a record, unlike the
	 * plugin overload.
	 */
	public MissionAvailability getDataForMission(java.lang.String id) {
		for (MissionAvailability an : missions) {
			if (id.equals(an.mission.getId())) {
				return an;
			}
		}
		return null;
	}

	
	public static class MissionAvailability implements MissionAvailabilityAPI, DoNotObfuscate {
		private Set<SectorEntityToken> availableAt = new HashSet<SectorEntityToken>();
		private CampaignMissionPlugin mission;
		public Set<SectorEntityToken> getAvailableAt() {
			return availableAt;
		}
		public CampaignMissionPlugin getMission() {
			return mission;
		}
	}
	
	/**
	 * Matches by identity rather than by id, so two distinct plugin objects sharing an id get
	 * separate records. It appends a new record when none matches.
	 */
	public MissionAvailability getDataForMission(CampaignMissionPlugin mission) {
		for (MissionAvailability an : missions) {
			if (an.mission == mission) {
				return an;
			}
		}
		
		MissionAvailability an = new MissionAvailability();
		an.mission = mission;
		missions.add(an);
		
		return an;
	}
}
