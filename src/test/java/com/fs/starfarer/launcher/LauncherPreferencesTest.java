package com.fs.starfarer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class LauncherPreferencesTest {

	private Preferences store = Preferences.userNodeForPackage(LauncherPreferences.class);

	@After
	public void tearDown() {
		store.remove("test.resolution");
		store.remove("test.fullscreen");
	}

	@Test
	public void choicesAreStoredForTheNextRunAndUnsetOnesReadAsAbsent() {
		LauncherPreferences prefs = LauncherPreferences.getInstance();
		assertNull(prefs.getString("test.resolution"));
		assertFalse(prefs.getBoolean("test.fullscreen"));

		prefs.setString("test.resolution", "1280x800");
		prefs.setBoolean("test.fullscreen", true);

		assertEquals("1280x800", store.get("test.resolution", null));
		assertTrue(store.getBoolean("test.fullscreen", false));
		assertEquals("1280x800", prefs.getString("test.resolution"));
		assertTrue(prefs.getBoolean("test.fullscreen"));
	}

	@Test
	public void theLicenceCheckRefusesTheSerialJustEntered() {
		String old = store.get("serial", null);
		try {
			LauncherPreferences.getInstance().setSerial("ABCDE-FGHIJ-KLMNO-PQRST");
			assertEquals("ABCDE-FGHIJ-KLMNO-PQRST", store.get("serial", null));
			assertFalse(LauncherPreferences.getInstance().isSerialValid());
		} finally {
			if (old == null) store.remove("serial"); else store.put("serial", old);
		}
	}
}
