/*
 * Checks that setting a serial through LauncherPreferences stores it under the key serial in the
 * user preferences node of that package, and that isSerialValid then reports false for the value
 * just entered.
 */
package com.fs.starfarer.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.prefs.Preferences;

import org.junit.Test;

public class LauncherPreferencesTest {

	private Preferences store = Preferences.userNodeForPackage(LauncherPreferences.class);

	@Test
	public void theLicenceCheckRefusesTheSerialJustEntered() {
		// The stored serial is saved first and put back in finally, or removed if there was none,
		// so the user's preferences end as they started.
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
