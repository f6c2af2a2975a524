/*
 * Sets up the game's global services in a fixed order and then hands control to AppDriver with
 * exactly one start state. The sound flag, the resource loader and the settings come first. The
 * launcher's size string then goes both into the screen settings and into a DisplayDriver. Specs,
 * HUD textures, the Global settings and sound player, the campaign engine and the music follow
 * before any state exists. getFirstMissionId and loadMission turn the first CSV row into a
 * MissionSpec built from its descriptor, with fallbacks for missing fields.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.DisplayDriver;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.audio.MusicController;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.map.DebugSpawner;
import com.fs.starfarer.combat.map.PlanetDebugController;
import com.fs.starfarer.combat.map.TimedFleetSpawner;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.renderers.HudDrawing;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.title.mission.MissionSpec;
import com.fs.state.AppDriver;
import com.fs.util.ResourceLoader;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game itself, as the launcher's Play starts it: it takes the launcher's choices (resolution,
 * fullscreen, sound), reloads the data with the enabled mods, opens the game window and runs the
 * first mission of data/missions/mission_list.csv, or the campaign with the setting
 * startInCampaign; with the setting devMode, the debug plugins join the battle.
 */
public class CombatMain {

	private static Logger log = Logger.getLogger(CombatMain.class);

	public static final String MISSION_LIST = "data/missions/mission_list.csv";

	/**
	 * resolution: "WIDTHxHEIGHT", as the launcher gives it. Returns when the game ends.
	 */
	public static void start(String resolution, boolean fullscreen, boolean sound) throws Exception {
		StarfarerSettings.setSoundEnabled(sound);
		// The loader is cleared before it loads, so nothing held from an earlier load is mixed
		// with what it reads now; StarfarerSettings.load runs only after the loader is refilled.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().load();
		StarfarerSettings.load();

		// For "1920x1080" this gives width 1920 and height 1080, and trim tolerates spaces around
		// either number. A string without an x throws ArrayIndexOutOfBoundsException, and a
		// non-number throws NumberFormatException, both before any window is opened.
		String[] size = resolution.split("x");
		int width = Integer.parseInt(size[0].trim());
		int height = Integer.parseInt(size[1].trim());
		StarfarerSettings.getScreenSettings().setWidth(width);
		StarfarerSettings.getScreenSettings().setHeight(height);
		DisplayDriver display = new DisplayDriver();
		display.setWidth(width);
		display.setHeight(height);
		display.setFullscreen(fullscreen);

		log.info("Loading data");
		SpecStore.loadAll(null);
		HudDrawing.loadTextures();
		// Global gets its settings and sound player before any state is created, so states can
		// reach them through Global from their first call.
		Global.setSettings(new StarfarerSettings());
		Global.setSoundPlayer(new CombatSoundPlayer());
		// The campaign engine is there from the start: battles read its UI data (control groups),
		// and making it later would drop the running battle.
		CampaignEngine.getInstance();
		MusicController.init();

		AppDriver driver = AppDriver.getInstance();
		// startInCampaign takes precedence; devMode's debug plugins are added only on the mission
		// path.
		if (StarfarerSettings.getBoolean("startInCampaign")) {
			driver.addState(new CampaignState());
			driver.setStartState(CampaignState.STATE_ID);
		} else {
			MissionSpec mission = loadMission(getFirstMissionId());
			log.info("Starting mission " + mission.getTitle());
			BattleMissionBuilder builder = new BattleMissionBuilder(mission);
			if (StarfarerSettings.getBoolean("devMode")) addDebugPlugins(builder);
			driver.addState(new CombatState(builder));
			driver.setStartState(CombatState.STATE_ID);
		}
		// Blocks here until the game ends.
		driver.begin();
	}

	/**
	 * The developer's tools: spawn keys, planet reload keys, and waves of the enemy's first ship
	 * in the enemy's half of the map.
	 */
	private static void addDebugPlugins(BattleMissionBuilder builder) {
		builder.addTrigger(new DebugSpawner());
		builder.addTrigger(new PlanetDebugController());
		BattleMap map = builder.getMap();
		// Needs at least one member in the enemy fleet. The spawner's area starts at the map's
		// left edge and its vertical centre, spans the full width and half the height.
		FleetMember first = builder.getFleet(FleetSide.ENEMY).getMembers().get(0);
		builder.addTrigger(new TimedFleetSpawner(first.getVariant(), map.getMinX(), map.getCenter().y,
				map.getWidth(), map.getHeight() / 2f));
	}

	public static String getFirstMissionId() throws Exception {
		JSONArray rows = LoadingUtils.loadCsv("mission", MISSION_LIST);
		// Only the first row counts; an empty list makes JSONArray.getJSONObject throw
		// JSONException.
		return rows.getJSONObject(0).getString("mission");
	}

	/**
	 * A mission is a folder data/missions/ID holding descriptor.json (title, name, subtitle,
	 * author, category, briefing, background) and MissionDefinition.java, the plugin that sets
	 * the battle up.
	 */
	public static MissionSpec loadMission(String id) throws Exception {
		// The id is used unchanged as the folder name, so id abc reads
		// data/missions/abc/descriptor.json.
		String dir = "data/missions/" + id + "/";
		JSONObject json = LoadingUtils.loadJson(dir + "descriptor.json");
		MissionSpec spec = new MissionSpec(dir + "descriptor.json");
		// A missing title falls back to the id and a missing briefing to the empty string; every
		// other missing field stays null.
		spec.setTitle(json.optString("title", id));
		spec.setName(json.optString("name", null));
		spec.setSubtitle(json.optString("subtitle", null));
		spec.setAuthor(json.optString("author", null));
		spec.setCategory(json.optString("category", null));
		spec.setBriefing(json.optString("briefing", ""));
		spec.setBackgroundSprite(json.optString("background", null));
		// Only the plugin's path is recorded here; nothing in this method reads the file.
		spec.setPluginPath(dir + "MissionDefinition.java");
		return spec;
	}
}
