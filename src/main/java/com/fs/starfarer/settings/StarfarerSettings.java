/*
 * Gives static access to one settings JSON object. getSettingsJson loads it on first use and keeps
 * it, and every typed getter goes through it, so the first such call from anywhere reads the file.
 * load also sets the shared ScreenScaler from screenScaleMult. Screen size and sound are plain
 * static fields set from outside. The instance methods answer spec lookups from SpecStore.
 */
package com.fs.starfarer.settings;

import com.fs.graphics.Sprite;
import com.fs.graphics.Text;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.launcher.LauncherPreferences;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.IndustrySpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lwjgl.opengl.Display;

/**
 * The game's settings: data/config/settings.json, merged with the enabled mods' copies, read on
 * first use. The screen size and the sound choice are set by the game's start. An instance is
 * the game's SettingsAPI (Global.setSettings(new StarfarerSettings())).
 */
public class StarfarerSettings implements SettingsAPI {
	public static final String SETTINGS_FILE = "data/config/settings.json";
	
	/**
	 * Null until the first load succeeds, and shared by all instances.
	 */
	private static JSONObject settings;
	private static ScreenSettings screenSettings = new ScreenSettings();
	/**
	 * Only load sets its scale, so getScreenScaler makes sure the settings are loaded before
	 * handing it out.
	 */
	private static ScreenScaler screenScaler = new ScreenScaler();
	private static boolean soundEnabled = false;
	
	public IndustrySpecAPI getIndustrySpec(String industryId) {
		return SpecStore.getSpec(IndustrySpec.class, industryId);
	}
	
	/**
	 * Builds a new list on each call, in the order getAllIds gives, so callers can change it
	 * without touching SpecStore.
	 */
	public List<CommoditySpecAPI> getAllCommoditySpecs() {
		List<CommoditySpecAPI> result = new ArrayList<CommoditySpecAPI>();
		for (String id : SpecStore.getAllIds(CommoditySpec.class)) {
			result.add(SpecStore.getSpec(CommoditySpec.class, id));
		}
		return result;
	}
	
	/** (Re)reads the settings file from the core and the enabled mods. */
	public static synchronized void load() {
		// Any failure, in reading or in parsing, becomes an unchecked exception that names the
		// file. settings keeps its earlier value, which is null on the first load.
		try {
			settings = LoadingUtils.loadMergedJson(SETTINGS_FILE);
		} catch (Exception e) {
			throw new RuntimeException("Could not load [" + SETTINGS_FILE + "]", e);
		}
		// Runs after settings is assigned, so getFloat reads the new object instead of calling
		// load again. Both methods lock the class, and Java monitors are reentrant, so this nested
		// call does not block.
		screenScaler.setScale(getFloat("screenScaleMult"));
	}
	
	public static synchronized JSONObject getSettingsJson() {
		// Synchronized so that two threads making the first call at the same time load the file
		// only once.
		if (settings == null) load();
		return settings;
	}
	
	public static float getFloat(String key) {
		// There are no defaults: org.json throws JSONException if the key is missing or is not a
		// number.
		return (float) getSettingsJson().getDouble(key);
	}
	
	public static boolean getBoolean(String key) {
		return getSettingsJson().getBoolean(key);
	}
	
	/** A value from a group of the settings, e.g. ("terrain", "nebula"). */
	public static String getString(String category, String key) {
		// Both the group and the key must exist, or org.json throws JSONException.
		return getSettingsJson().getJSONObject(category).getString(key);
	}
	
	public static Color getColor(String key) {
		return FieldSerializer.getColor(getSettingsJson(), key);
	}
	
	/** The image path that the settings' "graphics" group gives the sprite. */
	public static String getSpriteName(String category, String id) {
		// Throws JSONException if the graphics group, the category or the id is missing. Use
		// hasSprite to check first.
		return getSettingsJson().getJSONObject("graphics").getJSONObject(category).getString(id);
	}
	
	public static String getSpritePath(String category, String id) {
		return getSpriteName(category, id);
	}
	
	public static boolean hasSprite(String category, String id) {
		// optJSONObject returns null for a missing category, so this check does not throw for an
		// absent category. It still needs the graphics group to exist.
		JSONObject group = getSettingsJson().getJSONObject("graphics").optJSONObject(category);
		return group != null && group.has(id);
	}
	
	/** A new sprite of the image, so each caller can size and turn its own. */
	public static Sprite getSprite(String category, String id) {
		return new Sprite(getSpriteName(category, id));
	}
	
	public static Text getTexture(String category, String id) {
		return TextureLoader.getTexture(getSpriteName(category, id));
	}
	
	public static float getUnitsPerLightYear() {
		return getFloat("unitsPerLightYear");
	}
	
	public static float getLYForDay() {
		return getFloat("lightYearsPerDay");
	}
	
	public static float getOverloadCooldownPauseDuration() {
		return getFloat("overloadCooldownPauseDuration");
	}
	
	/** How much a nebula slows a ship of the size ("nebulaSpeedMult"). */
	public static float getSpeedMultiplierForHullSize(HullSize size) {
		// The key is the enum constant's name, such as FRIGATE, so the JSON group must use the
		// exact constant names.
		return (float) getSettingsJson().getJSONObject("nebulaSpeedMult").getDouble(size.name());
	}
	
	public static boolean isImpactPhysicsEnabled() {
		return getBoolean("enableImpactPhysics");
	}
	
	public static boolean isPreciseImpactEnabled() {
		return getBoolean("enablePreciseImpact");
	}
	
	/**
	 * In restricted mode the game uses only the specs the core data defines (SpecStore.isIncluded).
	 * It holds until the game is activated: no setting lifts it.
	 */
	public static boolean isRestrictedMode() {
		// Read from the launcher preferences on every call, not from the settings file.
		return !LauncherPreferences.getInstance().isSerialValid();
	}
	
	public static boolean useSmallerFonts() {
		return getBoolean("useSmallerFonts");
	}
	
	public static ScreenSettings getScreenSettings() {
		return screenSettings;
	}
	
	public static int getScreenWidth() {
		return screenSettings.getWidth();
	}
	
	public static int getScreenHeight() {
		return screenSettings.getHeight();
	}
	
	public static ScreenScaler getScreenScaler() {
		// Called for its side effect: it makes sure load has set the scaler's scale before the
		// scaler is returned.
		getSettingsJson();
		return screenScaler;
	}
	
	/** True while the game window is not open, or when the display library cannot load. */
	public static boolean isDisplaySuspended() {
		try {
			// LinkageError covers both NoClassDefFoundError and UnsatisfiedLinkError, so a failed
			// class or native load reads as suspended and does not propagate.
			return !Display.isCreated();
		} catch (LinkageError e) {
			return true;
		}
	}
	
	public static boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public static void setSoundEnabled(boolean soundEnabled) {
		StarfarerSettings.soundEnabled = soundEnabled;
	}
	
	public static boolean isMusicEnabled() {
		return getBoolean("enableMusic");
	}
}
