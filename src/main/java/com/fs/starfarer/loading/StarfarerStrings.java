/*
 * Keeps static tooltip and general string tables, merged from the two JSON files under
 * data/strings when loadStrings runs. loadStrings must be called before any getter, since both
 * tables start null. Lookups wrap JSONException in RuntimeException, so a missing key fails loudly
 * except where getTooltip supplies placeholder text.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.title.Tips;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class StarfarerStrings {
	
	public static class TextEntry {
		public String title;
		public String body;
	}
	
	private static Logger log = Logger.getLogger(StarfarerStrings.class);

	private static JSONObject tooltips;
	private static JSONObject strings;
	
	public static void loadStrings() throws IOException, JSONException {
		log.info("Loading strings");
		tooltips = LoadingUtils.loadMergedJson("data/strings/tooltips.json");
		strings = LoadingUtils.loadMergedJson("data/strings/strings.json");
		
		Tips.loadTips();
	}

	/**
	 * A tooltip value may be an object with "title" and "body", where an empty title becomes null.
	 * It may also be a plain string, which becomes a body with no title.
	 */
	public static TextEntry getTooltipEntry(String key, String key2) {
		try {
			Object obj = tooltips.getJSONObject(key).get(key2);
			if (obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				TextEntry entry = new TextEntry();
				entry.title = json.getString("title");
				entry.body = json.getString("body");
				if (entry.title.isEmpty()) entry.title = null;
				return entry;
			} else {
				TextEntry entry = new TextEntry();
				entry.title = null;
				entry.body = (String) obj;
				return entry;
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getString2(String id) {
		try {
			return strings.getString(id);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getNestedString(String id1, String id2) {
		try {
			JSONObject nested = strings.getJSONObject(id1);
			return nested.getString(id2);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Answers false for a missing inner key, but throws when the outer id1 object is absent.
	 */
	public static boolean hasString(String id1, String id2) {
		try {
			JSONObject nested = strings.getJSONObject(id1);
			return nested.has(id2);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getTooltip(String category, String key) {
		try {
			JSONObject sub = tooltips.getJSONObject(category);
			// Only a missing key gets the placeholder; a missing category still throws.
			return sub.optString(key, String.format("Missing tooltip for %s->%s", category, key));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
}
