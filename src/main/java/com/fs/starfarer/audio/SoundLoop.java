/*
 * Wraps one playing Sound together with the values last applied to it and a fader that scales its
 * volume. The owner calls update to move the fader and apply each frame to push pitch, volume and
 * position. It compares tracks with matches, canMergeWith and hasSameToken. stop starts a
 * fade-out, and isFinished reports when that has run down. apply writes only what changed, and on
 * alternate calls writes nothing unless pitch or volume changed.
 */
package com.fs.starfarer.audio;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

import sound.SoundEngine;
import sound.Sound;

/**
 * Plays one sound with a fader applied to its volume. The fader starts fading in when the track is
 * built.
 */
public class SoundLoop {
	
	private Sound sound;
	/**
	 * Compared by identity in canMergeWith and hasSameToken.
	 */
	private Object token;
	private float pitch;
	private float volume;
	private float x, y, pan, range;
	
	private Fader fader;
	
	public SoundLoop(Sound sound, Object token, float pitch, float volume, float x, float y, float pan, float range) {
		this.sound = sound;
		this.token = token;
		this.pitch = pitch;
		this.volume = volume;
		this.x = x;
		this.y = y;
		this.pan = pan;
		this.range = range;
		
		fader = new Fader(0.001f, 0.5f, 0.5f);
		fader.fadeIn();
	}
	
	public void stop() {
		// The sound is not halted here. The track ends only once update has run the fader down to
		// zero.
		fader.fadeOut();
	}
	
	public Fader getFader() {
		return fader;
	}
	
	public void update(float amount) {
		// Moves only the fader; the new brightness reaches the sound on the next apply.
		fader.advance(amount);
	}
	
	public boolean isFinished() {
		// The track counts as finished once brightness reaches zero or less.
		if (fader.getBrightness() <= 0) return true;
		return false;
	}
	
	/**
	 * Tracks match if they use the same sound id, lie within 600 units, and differ in pitch by at
	 * most 0.2. For example, pitch 1.0 matches 1.15 but not 1.25.
	 */
	public boolean matches(SoundLoop other) {
		if (!sound.getSoundId().equals(other.sound.getSoundId())) return false;
		
		if (Utils.getDistance(new Vector2f(other.x, other.y), new Vector2f(x, y)) > 600) return false;
		
		if (Math.abs(pitch - other.pitch) > 0.2f) return false;
		return true;
	}
	
	public boolean canMergeWith(SoundLoop other) {
		// Tokens are compared by identity, not with equals.
		if (token == other.token && matches(other)) return true;
		return false;
	}
	/**
	 * Unlike canMergeWith, this ignores sound id, distance and pitch.
	 */
	public boolean hasSameToken(SoundLoop other) {
		if (token == other.token) return true;
		return false;
	}
	
	/**
	 * toggle starts true and is flipped before the check, so the first apply always writes. Call
	 * one flips it to false and writes, call two flips it to true and may skip, and call three
	 * writes again.
	 */
	private boolean toggle = true;
	private float lastEngineLevel = 0;
	private float lastBrightness = 0;
	/**
	 * Holds a move seen on a skipped call until the next call that writes.
	 */
	private boolean movePending = false;
	public void apply(float pitch, float volume, float x, float y, float pan, float range) {
		
		
		float engineLevel = SoundEngine.getInstance().getEngineLevel();
		// Changes in engine level or fader brightness count as volume changes, so a fade reaches
		// the sound even when the caller's volume stays the same.
		boolean volumeDiff =
			this.volume != volume ||
			lastEngineLevel != engineLevel ||
			lastBrightness != fader.getBrightness();
		
		
		boolean pitchDiff = this.pitch != pitch;
		
		
		// These are stored only after the comparison above, so the next call compares against this
		// call's values.
		lastEngineLevel = engineLevel;
		lastBrightness = fader.getBrightness();
		boolean moved = movePending || this.x != x || this.y != y;
		
		this.pitch = pitch;
		this.volume = volume;
		this.x = x;
		this.y = y;
		this.pan = pan;
		this.range = range;
		
		toggle = !toggle;
		
		// on every other call, skip the update unless pitch or volume changed
		if (toggle) {
			if (!volumeDiff && !pitchDiff) {
				movePending = moved;
				return;
			}
		}
		
		if (pitchDiff) {
			// Pitch goes to the sound as given; the fader touches only volume.
			sound.setPitch(pitch);
		}
		
		if (volumeDiff) {
			// The fader scales the volume. For example, volume 0.8 at brightness 0.5 plays at 0.4.
			sound.setVolume(volume * fader.getBrightness());
		}
		
		// A move on a skipped call is applied on the next one, so position lags by one call.
		if (moved) {
			sound.setLocation(x, y, 0f);
			movePending = false;
		}
	}
	public Sound getHandle() {
		return sound;
	}
	public Object getToken() {
		return token;
	}
	public float getPitch() {
		return pitch;
	}
	public float getVolume() {
		return volume;
	}
	public float getLocation() {
		return x;
	}
	public float getRadius() {
		return y;
	}
	public float getFadeIn() {
		return pan;
	}
	public float getFadeOut() {
		return range;
	}
	
	
	
}
