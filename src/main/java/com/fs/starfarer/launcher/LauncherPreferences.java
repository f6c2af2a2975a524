/*
 * A process-wide singleton over the java.util.prefs user node for this package. Reads return null
 * or false for a key that was never set. Every write is flushed at once, so the value persists
 * even if the launcher exits right after.
 */
package com.fs.starfarer.launcher;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The launcher's choices and the entered serial, kept between runs in the user's preferences.
 */
public class LauncherPreferences {

	private static LauncherPreferences instance = new LauncherPreferences();

	public static LauncherPreferences getInstance() {
		return instance;
	}

	private Preferences prefs = Preferences.userNodeForPackage(LauncherPreferences.class);

	public String getString(String key) {
		return prefs.get(key, null);
	}

	public void setString(String key, String value) {
		prefs.put(key, value);
		flush();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
		flush();
	}

	public void setSerial(String serial) {
		setString("serial", serial);
	}

	/**
	 * The licence check. No key is held here, so it refuses every serial.
	 */
	public boolean isSerialValid() {
		return false;
	}

	private void flush() {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// A failed flush surfaces from the setter as an unchecked RuntimeException rather than
			// going unnoticed.
			throw new RuntimeException(e);
		}
	}
}
