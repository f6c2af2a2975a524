/*
 * Key-value memory with typed reads for float and boolean and timed removal of keys.
 */
package com.fs.starfarer.api.campaign.rules;

public interface MemoryAPI {
	Object get(String key);
	float getFloat(String key);
	boolean getBoolean(String key);
	void set(String key, Object value);
	/**
	 * The key is removed once this many days have passed.
	 */
	void expire(String key, float days);
}
