/*
 * Keeps the given JSON object and hands back that same object, so edits made through it are
 * shared.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * Free-form settings from a data file, read by the code they configure.
 */
public class ConfigSpec {
	private JSONObject settings;
	
	public ConfigSpec(JSONObject settings) {
		this.settings = settings;
	}
	
	public JSONObject getSettings() {
		return settings;
	}
}
