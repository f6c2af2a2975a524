/*
 * Exercises LoadingUtils with a test mod placed ahead of the core data. JSON files from both
 * sources are merged, and a mod can replace a file outright. CSV rows are combined by id with the
 * mod's row kept, and a repeated id in one file throws. readAll must decode UTF-8 even when bytes
 * arrive one at a time. The resource paths are rebuilt before each test and reset after it, so
 * other tests see only the default paths.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fs.util.ResourceLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoadingUtilsTest {
	
	@Before
	public void addMod() throws Exception {
		// The mod path is added before CORE_PATH, which makes the mod the first source; the merge
		// and CSV tests rely on that. load runs only after both paths are set.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().addPath(new File(getClass().getResource("/mods/testmod").toURI()).getPath());
		ResourceLoader.getInstance().addPath(ResourceLoader.CORE_PATH);
		ResourceLoader.getInstance().load();
	}
	
	@After
	public void reset() {
		// Clearing and then loading restores the default path list for the tests that follow.
		ResourceLoader.getInstance().clear();
		ResourceLoader.getInstance().load();
	}
	
	@Test
	public void modJsonMergesOverCore() throws Exception {
		JSONObject json = LoadingUtils.loadMergedJson("data/test/merge.json");
		// list, fringeColor and name each hold one whole value, while obj ends with both x and y,
		// so nested objects are merged key by key.
		assertEquals("[1,2,3]", json.getJSONArray("list").toString());
		assertEquals("[5,6,7,8]", json.getJSONArray("fringeColor").toString());
		assertEquals(1, json.getJSONObject("obj").getInt("x"));
		assertEquals(2, json.getJSONObject("obj").getInt("y"));
		assertEquals("mod", json.getString("name"));
	}
	
	@Test
	public void fullOverrideReplacesTheFile() throws Exception {
		// The winning file replaces the other entirely, so b, a key it lacks, is absent.
		JSONObject json = LoadingUtils.loadMergedJson("data/test/replaced.json");
		assertEquals(3, json.getInt("a"));
		assertFalse(json.has("b"));
	}
	
	@Test
	public void csvKeepsTheFirstSourcesRow() throws Exception {
		JSONArray rows = LoadingUtils.loadCsv("id", "data/test/rows.csv");
		// Three rows come back: a and c with the mod's values, then b with core's. Each row
		// records its file path under rowSourceKey, here core's file for b.
		assertEquals(3, rows.length());
		assertEquals("a mod c mod b core ", rows.getJSONObject(0).getString("id") + " " + rows.getJSONObject(0).getString("value") + " "
				+ rows.getJSONObject(1).getString("id") + " " + rows.getJSONObject(1).getString("value") + " "
				+ rows.getJSONObject(2).getString("id") + " " + rows.getJSONObject(2).getString("value") + " ");
		assertEquals(ResourceLoader.CORE_PATH + "/data/test/rows.csv", rows.getJSONObject(2).getString(LoadingUtils.rowSourceKey));
	}
	
	@Test
	public void duplicateCsvKeyThrows() throws Exception {
		try {
			LoadingUtils.loadCsv("id", "data/test/duplicate.csv");
			fail();
		} catch (RuntimeException e) {
			// The message starts with Duplicate key and the repeated key a in brackets.
			assertEquals(true, e.getMessage().startsWith("Duplicate key [a | ]"));
		}
	}
	
	@Test
	public void readAllKeepsCharactersSplitAcrossReads() throws Exception {
		// é takes two bytes in UTF-8. This stream hands them over one per read, so decoding each
		// read on its own would split the character.
		final byte[] bytes = "é".getBytes("UTF-8");
		java.io.InputStream oneByteAtATime = new java.io.InputStream() {
			int i = 0;
			public int read() {
				return i < bytes.length ? bytes[i++] & 0xff : -1;
			}
			// read(byte[]) fills only b[0] and returns 1, forcing a single byte per call.
			public int read(byte[] b) {
				if (i >= bytes.length) return -1;
				b[0] = bytes[i++];
				return 1;
			}
		};
		assertEquals("é", LoadingUtils.readAll(oneByteAtATime));
	}
}
