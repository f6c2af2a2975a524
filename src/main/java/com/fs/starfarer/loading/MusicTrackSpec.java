/*
 * Holds one track's file path; each createSound call builds a new SoundHandle for that path.
 */
package com.fs.starfarer.loading;

import sound.SoundHandle;

/**
 * One track of a music set (a WeightedSpritePicker): the file it streams from.
 */
public class MusicTrackSpec {
	private String file;
	
	public MusicTrackSpec(String file) {
		this.file = file;
	}
	
	/** The track loaded for streaming; its buffer is null when sound is off. */
	public SoundHandle createSound() {
		return new SoundHandle(file);
	}
}
