/*
 * Drives one music source from the engine's update thread. play, stop and pause only set state:
 * the next track, its delay and a fade. Every 20 ms, advance lowers the gain, ends the current
 * track, counts down the delay and starts the next track. A track always leaves through end, which
 * can first save its sample offset into the handle so that a later start resumes from it. The
 * public methods share the instance lock with advance.
 */
package sound;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Plays music, one track at a time, on a source of its own. The ints that play, stop and pause
 * take are times in seconds: the current track fades out over the first, and a new track starts
 * the second after that.
 */
public class SoundManager {
	
	private static SoundManager instance;
	
	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	/**
	 * Stays -1 when the engine has no device, and play then does nothing.
	 */
	private int source = -1;
	private SoundHandle current = null;
	private SoundHandle next = null;
	private float delayLeft = 0f;
	private float fadeDuration = 0f;
	private float fadeLeft = 0f;
	private boolean pauseAfterFade = false;
	
	private SoundManager() {
		if (SoundEngine.getInstance().isAvailable()) {
			source = AL10.alGenSources();
		}
	}
	
	/**
	 * True while a track plays, fades out or waits to start.
	 */
	public synchronized boolean isPlaying() {
		return current != null || next != null;
	}
	
	public synchronized SoundHandle getCurrentSound() {
		return current;
	}
	
	public synchronized int[] getSourceIds() {
		return new int[] {source};
	}
	
	public synchronized void play(int fadeOut, SoundHandle sound) {
		play(fadeOut, 0, sound);
	}
	
	/**
	 * Fades the current track out over fadeOut seconds, then starts the given one after delay more.
	 * A track that was paused resumes where it stopped.
	 */
	public synchronized void play(int fadeOut, int delay, SoundHandle sound) {
		if (source < 0 || sound == null || sound.getBuffer() == null) return;
		// Asking for the track that is playing and not fading does nothing. If that track is
		// fading out, it is queued again and restarts after the fade.
		if (current == sound && fadeLeft <= 0) return;
		// A zero fadeOut ends the current track at once.
		if (current != null) fade(fadeOut, false);
		next = sound;
		delayLeft = delay;
	}
	
	public synchronized void stop(int fadeOut) {
		next = null;
		if (current != null) fade(fadeOut, false);
	}
	
	/**
	 * Fades the current track out and keeps where it stopped, for a later play to resume it.
	 */
	public synchronized void pause(int fadeOut) {
		next = null;
		if (current != null) fade(fadeOut, true);
	}
	
	/**
	 * A fade under way keeps its course, and whether it ends in a pause, unless this one is
	 * immediate.
	 */
	private void fade(float duration, boolean pause) {
		// Only a new fade decides whether it ends in a pause, so a pause during a stop's fade
		// still discards the position.
		if (fadeLeft <= 0) pauseAfterFade = pause;
		if (duration <= 0) {
			end();
			return;
		}
		if (fadeLeft > 0) return;
		fadeDuration = duration;
		fadeLeft = duration;
	}
	
	private void end() {
		if (pauseAfterFade) {
			current.offset = AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
		}
		AL10.alSourceStop(source);
		AL10.alSourcei(source, AL10.AL_BUFFER, 0);
		current = null;
		fadeLeft = 0f;
	}
	
	synchronized void advance(float amount) {
		if (current != null) {
			if (fadeLeft > 0) {
				// A 2-second fade with 0.02-second steps halves the gain after 50 steps and ends
				// the track after about 100.
				fadeLeft -= amount;
				if (fadeLeft <= 0) {
					end();
				} else {
					AL10.alSourcef(source, AL10.AL_GAIN, fadeLeft / fadeDuration);
				}
			} else if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED) {
				// the track came to its end
				pauseAfterFade = false;
				end();
			}
		}
		if (current == null && next != null) {
			// The delay counts only once the current track has ended, so it adds to the fade:
			// fadeOut 2 and delay 1 start the new track about 3 seconds later.
			delayLeft -= amount;
			if (delayLeft <= 0) {
				start(next);
				next = null;
			}
		}
	}
	
	private void start(SoundHandle sound) {
		if (sound.getBuffer() == null) return;
		AL10.alSourcei(source, AL10.AL_BUFFER, sound.getBuffer());
		AL10.alSourcei(source, AL10.AL_LOOPING, sound.isLooping() ? AL10.AL_TRUE : AL10.AL_FALSE);
		AL10.alSourcef(source, AL10.AL_GAIN, 1f);
		// Seeks before playing, which resumes a paused track; a fresh track has offset 0.
		AL10.alSourcei(source, AL11.AL_SAMPLE_OFFSET, sound.offset);
		AL10.alSourcePlay(source);
		// Reset so that a later play without a pause starts from the beginning.
		sound.offset = 0;
		current = sound;
	}
}
