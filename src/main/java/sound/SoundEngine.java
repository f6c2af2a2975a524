/*
 * The first getInstance opens the OpenAL device and makes a pool of up to 64 sources. It then
 * starts a daemon thread that, every 20 ms, steps the fades of Sounds and the music of the
 * SoundManager. Sounds borrow sources through acquireSource, which records the borrower in owners,
 * and holds checks that record, so a Sound whose source was lent on stops touching it. Buffers are
 * cached by file name, failed loads included. Methods that touch the shared lists and maps are
 * synchronized on the engine, since the update thread and other callers both reach them.
 */
package sound;

import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;

/**
 * The effects mixer over OpenAL: it opens the device, shares out a pool of sources to the Sounds
 * that play, and keeps one buffer per sound file. With sound off in the settings, or with no
 * device, it stays silent and every Sound and SoundHandle does nothing.
 */
public class SoundEngine {
	
	private static Logger log = Logger.getLogger(SoundEngine.class);
	
	/**
	 * An upper bound only: generation stops at the first OpenAL error, so the pool may hold fewer
	 * sources.
	 */
	private static final int MAX_SOURCES = 64;
	private static final long UPDATE_MILLIS = 20;
	
	private static SoundEngine instance;
	
	public static synchronized SoundEngine getInstance() {
		// When the update thread first asks for the SoundManager, that call comes back here and
		// waits on this lock until the instance is set.
		if (instance == null) {
			instance = new SoundEngine();
		}
		return instance;
	}
	
	/**
	 * Stays false with sound off or no device. The pool is then empty, so acquireSource and
	 * loadBuffer both return -1.
	 */
	private boolean available = false;
	/** The effects volume that every Sound's gain is multiplied by. */
	private float engineLevel = 1f;
	private List<Integer> sources = new ArrayList<Integer>();
	/**
	 * Records which Sound last borrowed each source; entries are replaced, never removed.
	 */
	private Map<Integer, Sound> owners = new HashMap<Integer, Sound>();
	/**
	 * Holds -1 for files that failed, so a bad file is tried only once.
	 */
	private Map<String, Integer> buffers = new HashMap<String, Integer>();
	private List<Sound> fading = new ArrayList<Sound>();
	
	private SoundEngine() {
		if (!StarfarerSettings.isSoundEnabled()) return;
		try {
			if (!AL.isCreated()) AL.create();
			for (int i = 0; i < MAX_SOURCES; i++) {
				int source = AL10.alGenSources();
				// Keeps the sources made so far and stops at the first failure.
				if (AL10.alGetError() != AL10.AL_NO_ERROR) break;
				sources.add(source);
			}
			available = true;
		} catch (Throwable t) {
			log.warn("No sound device, sound stays off: " + t.getMessage());
			return;
		}
		// Reached only after the device opened; with sound off or a failed device the constructor
		// has already returned.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					// Each step counts as 0.02 seconds, however much time actually passed,
					// including any wait on a lock.
					advance(UPDATE_MILLIS / 1000f);
					SoundManager.getInstance().advance(UPDATE_MILLIS / 1000f);
					try {
						Thread.sleep(UPDATE_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "Sound update");
		thread.setDaemon(true);
		thread.start();
	}
	
	boolean isAvailable() {
		return available;
	}
	
	public float getEngineLevel() {
		return engineLevel;
	}
	
	/**
	 * Where the listener is, in the same world units as the sounds.
	 */
	public synchronized void setListenerPosition(float x, float y) {
		if (available) AL10.alListener3f(AL10.AL_POSITION, x, y, 0f);
	}
	
	/**
	 * The sources that are playing now.
	 */
	public synchronized ArrayList<Integer> getActiveSources() {
		ArrayList<Integer> active = new ArrayList<Integer>();
		for (int source : sources) {
			if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING) {
				active.add(source);
			}
		}
		return active;
	}
	
	/**
	 * A source that no playing sound holds, or else the one held longest; -1 when silent.
	 */
	synchronized int acquireSource(Sound sound) {
		if (sources.isEmpty()) return -1;
		// Falls back to the first source in the list, which the rotation below makes the one lent
		// longest ago.
		int chosen = sources.get(0);
		for (int source : sources) {
			if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
				chosen = source;
				break;
			}
		}
		// Moving the chosen source to the end keeps the list ordered from least to most recently
		// lent. The cast makes remove take the Integer as an object rather than as an index.
		sources.remove((Integer) chosen);
		sources.add(chosen);
		// Stops whatever the previous owner was playing. That Sound then fails holds and leaves
		// the source alone.
		AL10.alSourceStop(chosen);
		owners.put(chosen, sound);
		return chosen;
	}
	
	synchronized boolean holds(Sound sound, int source) {
		// Compares by identity: a source counts as held only by the very Sound it was last lent
		// to, and -1 is never held.
		return source >= 0 && owners.get(source) == sound;
	}
	
	/**
	 * The buffer for a sound file, loaded once; -1 when silent or when the file can't be read.
	 */
	synchronized int getBuffer(String file) {
		Integer buffer = buffers.get(file);
		if (buffer == null) {
			// Decodes under the engine lock, so other callers wait while a file loads.
			buffer = loadBuffer(file);
			buffers.put(file, buffer);
		}
		return buffer;
	}
	
	/**
	 * Decodes a .wav or .ogg file into a new OpenAL buffer; -1 when silent or when the file can't
	 * be read.
	 */
	int loadBuffer(String file) {
		// SoundHandle calls this directly, so its buffers stay outside the cache.
		if (!available) return -1;
		try {
			InputStream in = new BufferedInputStream(LoadingUtils.openResource(file));
			AudioInputStream encoded = AudioSystem.getAudioInputStream(in);
			AudioFormat from = encoded.getFormat();
			// Converts to 16-bit signed little-endian PCM at the file's own rate and channel
			// count, with 2 bytes per channel in a frame, e.g. 4 for stereo.
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, from.getSampleRate(), 16,
					from.getChannels(), from.getChannels() * 2, from.getSampleRate(), false);
			AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, encoded);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[65536];
			int n;
			while ((n = decoded.read(chunk)) >= 0) {
				bytes.write(chunk, 0, n);
			}
			decoded.close();
			ByteBuffer data = BufferUtils.createByteBuffer(bytes.size());
			// flip sets the limit at the end of the data, so alBufferData reads exactly the
			// decoded bytes.
			data.put(bytes.toByteArray()).flip();
			
			int buffer = AL10.alGenBuffers();
			// Any channel count other than one is treated as stereo.
			int format = pcm.getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
			AL10.alBufferData(buffer, format, data, (int) pcm.getSampleRate());
			return buffer;
		} catch (Exception e) {
			log.warn("Sound file " + file + " can't be played: " + e.getMessage());
			return -1;
		}
	}
	
	synchronized void startFade(Sound sound) {
		if (!fading.contains(sound)) fading.add(sound);
	}
	
	private synchronized void advance(float amount) {
		// Walks a copy because finished sounds leave the list. advanceFade may call stop, which
		// asks holds on this same lock; that is allowed because Java locks are reentrant.
		for (Sound sound : new ArrayList<Sound>(fading)) {
			if (!sound.advanceFade(amount)) fading.remove(sound);
		}
	}
}
