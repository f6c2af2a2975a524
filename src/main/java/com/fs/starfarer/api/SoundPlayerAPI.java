/*
 * Starts sounds and music. The two playSound variants return a SoundAPI handle for later changes,
 * while the loop methods return nothing, so a loop gets no handle. Every music call takes a
 * fade-out amount and then a fade-in amount before the music id.
 */
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public interface SoundPlayerAPI {

	void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel);

	void playUILoop(String id, float pitch, float volume);

	SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel);

	SoundAPI playUISound(String id, float pitch, float volume);

	void restartCurrentMusic();

	String getCurrentMusicId();

	void pauseCustomMusic();

	void resumeCustomMusic();

	void playCustomMusic(int fadeOutIfAny, int fadeInAfterOut, String musicId);

	/**
	 * This overload adds the looping flag.
	 */
	void playCustomMusic(int fadeOutIfAny, int fadeInAfterOut, String musicId, boolean looping);

	void playMusic(int fadeOutIfAny, int fadeInAfterOut, String musicId);

	void setSuspendDefaultMusicPlayback(boolean suspended);

	Vector2f getListenerPos();
}
