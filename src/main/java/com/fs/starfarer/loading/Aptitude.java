/*
 * Holds one aptitude row; the constructor needs both id and name, and getString throws
 * JSONException when either is missing.
 */
package com.fs.starfarer.loading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An aptitude (a row of data/characters/skills/aptitude_data.csv), the group a skill belongs to.
 */
public class Aptitude {
	private String id;
	private String name;
	
	public Aptitude(JSONObject row) throws JSONException {
		id = row.getString("id");
		name = row.getString("name");
	}
	
	public String getId() {
		return id;
	}
}
