/*
 * Stores rule values by key, with a separate map of remaining days for keys set to expire. set
 * clears a key's expiry and expire applies only to keys already present, so expire must come after
 * set. advance converts frame seconds to days and removes a key from both maps once its time runs
 * out.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.campaign.CampaignClock;
import com.fs.util.DoNotObfuscate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Key-value memory that rules read and write. A key given an expiry is removed once that many
 * game days have passed.
 */
public class Memory implements MemoryAPI, DoNotObfuscate {

	private Map<String, Object> data = new HashMap<String, Object>();
	private Map<String, Float> expire = new HashMap<String, Float>();

	public Object get(String key) {
		return data.get(key);
	}

	/**
	 * Boolean true or the text "true" (any case) is true; anything else is false.
	 */
	public boolean getBoolean(String key) {
		Object value = data.get(key);
		if (value instanceof Boolean) return (Boolean) value;
		// Surrounding spaces are ignored, so " TRUE " reads as true.
		if (value instanceof String) return ((String) value).trim().equalsIgnoreCase("true");
		return false;
	}

	/**
	 * A number, or text that parses as one; anything else reads as 0.
	 */
	public float getFloat(String key) {
		Object value = data.get(key);
		if (value instanceof Number) return ((Number) value).floatValue();
		if (value instanceof String) {
			try {
				// Trimmed first, so " 3.5 " parses as 3.5.
				return Float.parseFloat(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0f;
			}
		}
		return 0f;
	}

	/**
	 * Setting a key again clears any expiry it had.
	 */
	public void set(String key, Object value) {
		data.put(key, value);
		expire.remove(key);
	}

	public void expire(String key, float days) {
		if (data.containsKey(key)) expire.put(key, days);
	}

	/**
	 * The amount is frame seconds; expiries count down in game days.
	 */
	public void advance(float amount) {
		if (expire.isEmpty() || amount <= 0) return;
		float days = amount / CampaignClock.SECONDS_PER_GAME_DAY;
		// When a sector exists, its clock replaces the fixed seconds-per-day conversion.
		if (Global.getSector() != null) days = Global.getSector().getClock().convertToDays(amount);
		Iterator<Map.Entry<String, Float>> iter = expire.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Float> entry = iter.next();
			float left = entry.getValue() - days;
			// Example: 1 day left with 0.3 days passing leaves 0.7; reaching 0 removes the value
			// as well as its expiry.
			if (left <= 0) {
				data.remove(entry.getKey());
				iter.remove();
			} else {
				entry.setValue(left);
			}
		}
	}
}
