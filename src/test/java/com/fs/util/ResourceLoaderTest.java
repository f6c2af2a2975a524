/*
 * Tests ResourceLoader with a mod folder from the test resources registered ahead of the core
 * path. A file present in both sources is read from the mod, and a missing one falls back to the
 * core. getStreams gives one stream per source, mod first, and listNamesIn can merge names. A file
 * found in neither source throws FileNotFoundException. The singleton is rebuilt before each test,
 * then cleared and reloaded after it.
 */
package com.fs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.loading.LoadingUtils;
import com.fs.util.container.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourceLoaderTest {
	private String mod;
	
	@Before
	public void addMod() throws Exception {
		mod = new File(getClass().getResource("/mods/testmod").toURI()).getPath();
		// Clears the shared singleton, then adds the mod ahead of the core, which the tests expect
		// to win; load() runs once both paths are in.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().addPath(mod);
		ResourceLoader.getInstance().addPath(ResourceLoader.CORE_PATH);
		ResourceLoader.getInstance().load();
	}
	
	@After
	public void reset() {
		// Clearing and reloading leaves the singleton without the mod for any tests that run
		// later.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().load();
	}
	
	@Test
	public void modFileOverlaysCore() throws Exception {
		assertTrue(LoadingUtils.readAll(ResourceLoader.getInstance().openStream("data/test/replaced.json")).contains("\"a\":3"));
		// a file the mod lacks comes from the core
		assertTrue(LoadingUtils.readAll(ResourceLoader.getInstance().openStream("data/test/duplicate.csv")).startsWith("id,value"));
	}
	
	@Test
	public void streamsComeFromEverySourceModFirst() throws Exception {
		List<Pair<ResourceLoader.ResourceEntry, InputStream>> streams = ResourceLoader.getInstance().getStreams("data/test/rows.csv");
		assertEquals(2, streams.size());
		assertTrue(streams.get(0).one.isMod);
		assertEquals(mod, streams.get(0).one.sourceId);
		assertFalse(streams.get(1).one.isMod);
		assertEquals(ResourceLoader.CORE_PATH, streams.get(1).one.sourceId);
		// The caller closes every stream that is returned.
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : streams) pair.two.close();
	}
	
	@Test
	public void listingNamesEachFileOnceUnlessAsked() throws Exception {
		List<String> once = ResourceLoader.getInstance().listNamesIn("data/test", "csv", true);
		assertEquals(2, once.size());
		assertTrue(once.contains("data/test/rows.csv") && once.contains("data/test/duplicate.csv"));
		// rows.csv is in both sources, so without merging the list holds three names.
		assertEquals(3, ResourceLoader.getInstance().listNamesIn("data/test", "csv", false).size());
	}
	
	@Test(expected = java.io.FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		ResourceLoader.getInstance().openStream("data/test/none.json");
	}
}
