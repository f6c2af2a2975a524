/*
 * Checks StarfarerSettings against the shipped data and a test mod. The core values are read, and
 * with the mod path ahead of core, the mod's value for a key wins. After each test the loader and
 * settings go back to the defaults so the mod does not reach other tests.
 */
package com.fs.starfarer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.util.ResourceLoader;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class StarfarerSettingsTest {
	
	@After
	public void reset() {
		// The loader is cleared and reloaded before the settings are read again, so the settings
		// come from the default paths.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().load();
		StarfarerSettings.load();
	}
	
	@Test
	public void shippedSettingsAreRead() {
		StarfarerSettings.load();
		assertEquals(3000f, StarfarerSettings.getFloat("4kThreshold"), 0);
		assertTrue(StarfarerSettings.getBoolean("fogOfWar"));
	}
	
	@Test
	public void modOverridesASetting() throws Exception {
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().addPath(new File(getClass().getResource("/mods/testmod").toURI()).getPath());
		ResourceLoader.getInstance().addPath(ResourceLoader.CORE_PATH);
		ResourceLoader.getInstance().load();
		StarfarerSettings.load();
		// 4kThreshold reads as the mod's 4000 instead of the shipped 3000, and creditsPerCostUnit
		// is expected at 1000 with the mod active.
		assertEquals(4000f, StarfarerSettings.getFloat("4kThreshold"), 0);
		assertEquals(1000f, StarfarerSettings.getFloat("creditsPerCostUnit"), 0);
	}
}
