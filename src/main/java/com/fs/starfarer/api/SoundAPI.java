/*
 * A handle on one sound, as returned by SoundPlayerAPI's playSound and playUISound. It is used to
 * read and change the sound's volume, pitch and position.
 */
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public interface SoundAPI {

	void fadeOut(float duration);

	void setMaxDistance(float maxDistance);

	float getVolume();

	float getPitch();

	boolean isDone();

	Vector2f getPosition();

	float getActualVolume();

	void setLocation(float x, float y);

	void setPitch(float pitch);

	boolean isPlaying();

	void setVolume(float volume);

	String getSoundId();
}
