/*
 * Four static fields hold the sector, factory, settings and sound player. Each getter returns the
 * value its setter last stored, and null before that setter runs. The fields are neither volatile
 * nor synchronized, so a value set on one thread reaches another only through some other
 * happens-before edge. getLogger simply delegates to log4j.
 */
package com.fs.starfarer.api;

import org.apache.log4j.Logger;

import com.fs.starfarer.api.campaign.SectorAPI;

/**
 * Static access to the parts that the running program sets: the sector, the factory, the
 * settings and the sound player.
 */
public class Global {

	private static SectorAPI sector;
	private static FactoryAPI factory;
	private static SettingsAPI settings;
	private static SoundPlayerAPI soundPlayer;

	public static Logger getLogger(Class<?> cls) {
		return Logger.getLogger(cls);
	}

	public static SectorAPI getSector() {
		return sector;
	}

	public static void setSector(SectorAPI sector) {
		Global.sector = sector;
	}

	public static FactoryAPI getFactory() {
		return factory;
	}

	public static void setFactory(FactoryAPI factory) {
		Global.factory = factory;
	}

	public static SettingsAPI getSettings() {
		return settings;
	}

	public static void setSettings(SettingsAPI settings) {
		Global.settings = settings;
	}

	public static SoundPlayerAPI getSoundPlayer() {
		return soundPlayer;
	}

	public static void setSoundPlayer(SoundPlayerAPI soundPlayer) {
		Global.soundPlayer = soundPlayer;
	}
}
