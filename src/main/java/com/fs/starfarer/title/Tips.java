/*
 * loadTips reads the merged tips file and replaces the static list in a single assignment. If
 * parsing fails partway, the earlier list stays in place.
 */
package com.fs.starfarer.title;

import com.fs.starfarer.loading.LoadingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's tips, read with the other strings from data/strings/tips.json ({"tips":[...]}, mods
 * adding to the core list).
 */
public class Tips {

	private static List<String> tips = new ArrayList<String>();

	public static void loadTips() throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadMergedJson("data/strings/tips.json");
		JSONArray array = json.getJSONArray("tips");
		List<String> loaded = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			loaded.add(array.getString(i));
		}
		// The list is filled first and then swapped in, so the static field never points at a
		// half-filled list.
		tips = loaded;
	}

}
