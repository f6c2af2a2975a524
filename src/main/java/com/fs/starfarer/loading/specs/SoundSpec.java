package com.fs.starfarer.loading.specs;

import com.fs.starfarer.settings.StarfarerSettings;

import org.json.JSONException;
import org.json.JSONObject;

import sound.Sound;

/**
 * An abstracted representation of a sound:file association.
 */
public class SoundSpec {

	private String file;
	private float pitch = 1f;
	private float volume = 1f;

	/**
	 * Create a new sound spec using the given parameters.
	 * 
	 * @param file	The sound file path.
	 * @param pitch	The pitch modifier.
	 * @param volume	The volume modifier.
	 */
	public SoundSpec(String file, float pitch, float volume) {
		this.file = file;
		this.pitch = pitch;
		this.volume = volume;
	}
	
	/**
	 * A null json leaves file null, so createSound returns an empty Sound. Otherwise "file" is
	 * required, and pitch and volume stay at 1 unless their keys are present.
	 */
	public SoundSpec(JSONObject json) throws JSONException {
		if (json != null) {
			this.file = json.getString("file");
			if (json.has("pitch")) this.pitch = (float)json.getDouble("pitch");
			if (json.has("volume")) this.volume = (float)json.getDouble("volume");
		}
	}
	
	/**
	 * Create a new Sound wrapping this spec's file.
	 * 
	 * @return A Sound for the file, or an empty Sound if sound is disabled or no file is set.
	 */
	public Sound createSound() {
		// An empty Sound is returned instead of null, so callers can use the result without a null
		// check.
		if (!StarfarerSettings.isSoundEnabled() || file == null || file.equals("")) {
			return new Sound();
		}
		return new Sound(file);
	}
		
	public String getFile() {
		return file;
	}

	public String getFilePath() {
		return file;
	}
	
	public float getPitch() {
		return pitch;
	}

	public float getVolume() {
		return volume;
	}
	
}
