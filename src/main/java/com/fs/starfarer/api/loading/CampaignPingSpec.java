/*
 * Loads a ping's look and timing from JSON and exposes it through read-only getters. Every value
 * is fixed once the constructor has read it.
 */
package com.fs.starfarer.api.loading;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.loading.FieldSerializer;

/**
 * A campaign ping: num rings, delay seconds apart, each growing by range from minRange (or the
 * entity's radius) over duration seconds, in color or the entity's faction colours, with one
 * sound per ring.
 */
public class CampaignPingSpec {

	private Color color;
	private boolean useFactionColor;
	private float width;
	private float range;
	private float minRange;
	private float duration;
	private float delay;
	private float inFraction;
	private float alphaMult;
	private int num;
	private boolean invert;
	private List<String> sounds = new ArrayList<String>();

	/** Reads width, range, duration and inFraction (required) and the optional other keys. */
	public CampaignPingSpec(JSONObject json) throws JSONException {
		// Missing optional keys take these defaults: white, no faction colour, minRange 0, delay
		// 0, alphaMult 1, num 1, not inverted.
		color = FieldSerializer.optColor(json, "color", Color.white);
		useFactionColor = json.optBoolean("useFactionColor", false);
		// width, range, duration and inFraction use the throwing getters, so a spec missing any of
		// them fails to load with a JSONException.
		width = (float) json.getDouble("width");
		range = (float) json.getDouble("range");
		minRange = (float) json.optDouble("minRange", 0);
		duration = (float) json.getDouble("duration");
		delay = (float) json.optDouble("delay", 0);
		inFraction = (float) json.getDouble("inFraction");
		alphaMult = (float) json.optDouble("alphaMult", 1);
		num = json.optInt("num", 1);
		invert = json.optBoolean("invert", false);
		// With no sounds array the list stays empty rather than null.
		JSONArray list = json.optJSONArray("sounds");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				sounds.add(list.getString(i));
			}
		}
	}

	public Color getColor() {
		return color;
	}

	public boolean isUseFactionColor() {
		return useFactionColor;
	}

	public float getWidth() {
		return width;
	}

	public float getRange() {
		return range;
	}

	public float getMinRange() {
		return minRange;
	}

	public float getDuration() {
		return duration;
	}

	public float getDelay() {
		return delay;
	}

	public float getInFraction() {
		return inFraction;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public int getNum() {
		return num;
	}

	public boolean isInvert() {
		return invert;
	}

	/**
	 * Returns the spec's own list, so a change made through it changes the spec.
	 */
	public List<String> getSounds() {
		return sounds;
	}
}
