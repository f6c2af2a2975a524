/*
 * Reads one hull mod row and keeps the script's class name. The HullModEffect is made on the first
 * getEffect call and reused after that. The id and script columns are required, and the display
 * name falls back to the id.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hull mod from data/hullmods/hull_mods.csv: its name and the script that applies it.
 */
public class ModSpec implements HullModSpecAPI {
	private String id;
	private String displayName;
	private String effectClass;
	private HullModEffect effect;
	
	public ModSpec(JSONObject row) throws JSONException {
		id = row.getString("id");
		// A row with no name column shows its id, e.g. id "foo" gives display name "foo".
		displayName = row.optString("name", id);
		effectClass = row.getString("script");
	}
	
	public String getId() {
		return id;
	}
	public String getDisplayName() {
		return displayName;
	}
	/** The mod's script, made on first use and then shared. */
	public HullModEffect getEffect() {
		if (effect == null) effect = (HullModEffect) ScriptStore.newInstance(effectClass);
		return effect;
	}
}
