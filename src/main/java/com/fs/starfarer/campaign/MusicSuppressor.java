/*
 * Counts down a suppression time and sets the sound player's default-music flag when suppression
 * starts and clears it when it ends.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.util.DoNotObfuscate;

/**
 * Holds the campaign's own music back for a while, such as during a story moment.
 */
public class MusicSuppressor implements DoNotObfuscate {

	private float remaining = 0f;

	public void suppress(float seconds) {
		// Overlapping calls keep the longer time instead of adding them: suppressing for 5
		// seconds, then 3, leaves 5.
		remaining = Math.max(remaining, seconds);
		if (Global.getSoundPlayer() != null) Global.getSoundPlayer().setSuspendDefaultMusicPlayback(true);
	}

	public void advance(float amount) {
		if (remaining <= 0f) return;
		remaining -= amount;
		// Music resumes only on the frame where the count crosses zero, and only if a sound player
		// exists.
		if (remaining <= 0f && Global.getSoundPlayer() != null) Global.getSoundPlayer().setSuspendDefaultMusicPlayback(false);
	}
}
