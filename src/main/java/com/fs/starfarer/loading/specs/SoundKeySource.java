/*
 * A single-method interface, so any class can take part in SoundSet lookups by returning an id.
 */
package com.fs.starfarer.loading.specs;

/**
 * Something that plays sounds from a SoundSet: its id picks the set's group for it.
 */
public interface SoundKeySource {
	String getSoundSourceId();
}
