/*
 * Holds one buffer and the settings it plays with. Pitch, volume, position and loop are always
 * kept in fields, but they are written to an OpenAL source only while the SoundEngine still
 * records this Sound as that source's owner. play borrows a source that the engine may later lend
 * to another Sound, so every setter checks ownership through hasSource first. fadeOut registers
 * the sound with the engine, whose update thread calls advanceFade until the fade ends.
 */
package sound;

import org.lwjgl.openal.AL10;
import org.lwjgl.util.vector.Vector2f;

/**
 * One sound effect from a file, played on a source that the SoundEngine lends it. An empty Sound,
 * or any Sound while the engine is silent, keeps its settings and plays nothing.
 */
public class Sound {
	
	private String soundId = "";
	/**
	 * -1 for the empty Sound, or when the engine is silent or couldn't read the file.
	 */
	private int buffer = -1;
	/**
	 * Set by play; the engine may lend this number to a later Sound, so ownership is checked
	 * through hasSource rather than trusted from this field.
	 */
	private int source = -1;
	
	private float pitch = 1f;
	private float volume = 1f;
	private float x, y, z;
	private float maxDistance = Float.MAX_VALUE;
	private boolean looping = true;
	
	private float fadeDuration = 0f;
	private float fadeElapsed = 0f;
	
	public Sound() {
	}
	
	public Sound(String file) {
		soundId = file;
		buffer = SoundEngine.getInstance().getBuffer(file);
	}
	
	/**
	 * Plays the sound (as a loop unless setLooping(false)), at full volume within referenceDistance of the listener and
	 * quieter beyond, until stop() or fadeOut().
	 */
	public void play(float pitch, float volume, float x, float y, float referenceDistance, float vx, float vy, float vz) {
		this.pitch = pitch;
		this.volume = volume;
		this.x = x;
		this.y = y;
		// play always puts the sound at z 0, whatever an earlier setLocation gave it.
		this.z = 0f;
		// Cancels any fade left over, so a replay starts at full volume.
		fadeDuration = 0f;
		if (buffer < 0) return;
		source = SoundEngine.getInstance().acquireSource(this);
		if (source < 0) return;
		AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
		AL10.alSourcei(source, AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
		AL10.alSourcef(source, AL10.AL_REFERENCE_DISTANCE, referenceDistance);
		AL10.alSourcef(source, AL10.AL_MAX_DISTANCE, maxDistance);
		AL10.alSource3f(source, AL10.AL_VELOCITY, vx, vy, vz);
		apply();
		AL10.alSourcePlay(source);
	}
	
	private boolean hasSource() {
		return SoundEngine.getInstance().holds(this, source);
	}
	
	private void apply() {
		if (!hasSource()) return;
		AL10.alSourcef(source, AL10.AL_PITCH, pitch);
		AL10.alSourcef(source, AL10.AL_GAIN, getActualVolume());
		AL10.alSource3f(source, AL10.AL_POSITION, x, y, z);
	}
	
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
	
	public void stop() {
		fadeDuration = 0f;
		if (hasSource()) AL10.alSourceStop(source);
	}
	
	/**
	 * Lowers the volume to nothing over the duration, then stops.
	 */
	public void fadeOut(float duration) {
		// A sound that isn't playing, or a zero duration, stops at once, so the engine is never
		// asked to step a fade that can't be heard.
		if (duration <= 0 || !isPlaying()) {
			stop();
			return;
		}
		fadeDuration = duration;
		fadeElapsed = 0f;
		SoundEngine.getInstance().startFade(this);
	}
	
	/**
	 * One step of a fade out; false once the fade is over.
	 */
	boolean advanceFade(float amount) {
		if (fadeDuration <= 0) return false;
		fadeElapsed += amount;
		// With a 0.5-second fade and the engine's 0.02-second step, the gain falls by 4% each
		// step, and the sound stops around the 25th step.
		if (fadeElapsed >= fadeDuration) {
			stop();
			return false;
		}
		apply();
		return true;
	}
	
	public boolean isPlaying() {
		return hasSource() && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
	}
	
	public boolean isDone() {
		return !isPlaying();
	}
	
	public String getSoundId() {
		return soundId;
	}
	
	public void setPitch(float pitch) {
		this.pitch = pitch;
		apply();
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public void setVolume(float volume) {
		this.volume = volume;
		apply();
	}
	
	public float getVolume() {
		return volume;
	}
	
	/**
	 * The volume the sound is heard at: its own, times the engine's level and any fade.
	 */
	public float getActualVolume() {
		// The fade factor runs from 1 down to 0: halfway through a 2-second fade it is 0.5, so
		// volume 0.8 at engine level 1 is heard at 0.4.
		float fade = fadeDuration > 0 ? 1f - fadeElapsed / fadeDuration : 1f;
		return volume * SoundEngine.getInstance().getEngineLevel() * fade;
	}
	
	public void setLocation(float x, float y) {
		// Keeps the current z.
		setLocation(x, y, z);
	}
	
	public void setLocation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		apply();
	}
	
	public Vector2f getPosition() {
		return new Vector2f(x, y);
	}
	
	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
		// Max distance is written only here and in play, because apply doesn't set it.
		if (hasSource()) AL10.alSourcef(source, AL10.AL_MAX_DISTANCE, maxDistance);
	}
}
