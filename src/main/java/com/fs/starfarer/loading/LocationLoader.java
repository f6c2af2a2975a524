/*
 * Loads star positions into a static map and hands out copies by id.
 */
package com.fs.starfarer.loading;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Where stars sit on the hyperspace map, by star id, from data/campaign/star_locations.json
 * ({starId:[x, y]}).
 */
public class LocationLoader {
	private static Map<String, Vector2f> starLocations = new HashMap<String, Vector2f>();
	
	public static void loadStarLocations() throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadMergedJson("data/campaign/star_locations.json");
		// getNames gives null for an empty object, hence the null test in the loop condition.
		String[] ids = JSONObject.getNames(json);
		for (int i = 0; ids != null && i < ids.length; i++) {
			starLocations.put(ids[i], FieldSerializer.getVector2f(json, ids[i]));
		}
	}
	
	/** A copy of the star's preset location, or null when it has none. */
	public static Vector2f getStarLocation(String id) {
		Vector2f loc = starLocations.get(id);
		// A new Vector2f on each call, so a caller that moves the point does not change the stored
		// preset.
		return loc == null ? null : new Vector2f(loc);
	}
}
