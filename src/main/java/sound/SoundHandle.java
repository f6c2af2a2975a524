/*
 * Loads one file into a buffer of its own, outside the engine's cache. It also holds the looping
 * flag and a resume offset, which the SoundManager reads and writes as it starts or pauses the
 * track.
 */
package sound;

import org.lwjgl.openal.AL10;

/**
 * One music track, loaded into its own buffer for the SoundManager to play. Where a paused track
 * stopped is kept here, so that playing it again resumes it.
 */
public class SoundHandle {
	
	private String name;
	private Integer buffer = null;
	private boolean looping = false;
	/**
	 * The sample offset to start from: the manager sets it on a pause and resets it to 0 once
	 * playback starts.
	 */
	int offset = 0;
	
	public SoundHandle(String name) {
		this.name = name;
		int id = SoundEngine.getInstance().loadBuffer(name);
		if (id >= 0) buffer = id;
	}
	
	/**
	 * The OpenAL buffer; null when silent or when the file can't be read.
	 */
	public Integer getBuffer() {
		return buffer;
	}
	
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
	
	boolean isLooping() {
		return looping;
	}
	
	/**
	 * Frees the buffer; the handle is silent afterwards.
	 */
	public void release() {
		if (buffer == null) return;
		AL10.alDeleteBuffers(buffer);
		buffer = null;
	}
	
	public String getName() {
		return name;
	}
}
