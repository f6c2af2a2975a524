/*
 * Builds one wing entry from a parsed CSV row in the constructor and then only answers getters;
 * each role test compares the single WingRole field.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.loading.FieldSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fighter wing from data/hulls/wing_data.csv: which variant flies in it, how many, what it
 * costs and what it is for.
 */
public class FighterWingSpec {
	private String id;
	private String variantId;
	private int numFighters;
	private int fleetPoints;
	private WingRole role;
	private float refitTime;
	private float range;
	private float attackRunRange;
	private boolean alwaysEscort;
	private List<String> autofitCategories = new ArrayList<String>();
	
	public FighterWingSpec(JSONObject row) throws JSONException {
		// id, variant and num are required, because org.json's get calls throw JSONException when
		// they are absent; every other column falls back to a default.
		id = row.getString("id");
		variantId = row.getString("variant");
		numFighters = row.getInt("num");
		fleetPoints = row.optInt("fleet pts", 0);
		role = FieldSerializer.getEnum(row, "role", WingRole.class, WingRole.FIGHTER);
		// Refit time is 10, range 4000 and attack run range 500 when their cells are absent.
		refitTime = (float) row.optDouble("refit", 10);
		range = (float) row.optDouble("range", 4000);
		attackRunRange = (float) row.optDouble("attackRunRange", 500);
		// A substring test on the whole tags cell, not on a split list of tags.
		alwaysEscort = row.optString("tags", "").contains("always_escort");
		// Split on commas, trimmed, with blanks dropped: " support, ,strike " gives [support,
		// strike]. An absent cell splits to one empty string and adds nothing.
		for (String category : row.optString("autofit categories", "").split(",")) {
			if (!category.trim().isEmpty()) autofitCategories.add(category.trim());
		}
	}
	
	public String getId() {
		return id;
	}
	public String getVariantId() {
		return variantId;
	}
	public int getNumFighters() {
		return numFighters;
	}
	public int getFleetPoints() {
		return fleetPoints;
	}
	public WingRole getRole() {
		return role;
	}
	public boolean isBomber() {
		return role == WingRole.BOMBER;
	}
	public boolean isInterceptor() {
		return role == WingRole.INTERCEPTOR;
	}
	public boolean isSupport() {
		return role == WingRole.SUPPORT;
	}
	public boolean isAssault() {
		return role == WingRole.ASSAULT;
	}
	public boolean isRegularFighter() {
		return role == WingRole.FIGHTER;
	}
	/** A wing tagged always_escort stays by its carrier. */
	public boolean isAlwaysEscort() {
		return alwaysEscort;
	}
	/** How far from its carrier the wing goes to fight. */
	public float getRange() {
		return range;
	}
	/** How far from its target a bomber starts its attack run. */
	public float getAttackRunRange() {
		return attackRunRange;
	}
	/** What an autofit may use the wing as, first choice first; empty for a wing autofit skips. */
	public List<String> getAutofitCategoriesInPriorityOrder() {
		// The live list built in the constructor, not a copy.
		return autofitCategories;
	}
	/** Seconds a carrier takes to replace one lost fighter. */
	public float getRefitTime() {
		return refitTime;
	}
}
