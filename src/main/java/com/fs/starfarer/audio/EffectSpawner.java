/*
 * Turns a sound id into a played sound: it looks up the SoundSet in SpecStore, picks one SoundSpec
 * from it, and plays that spec with the caller's pitch and volume multiplied by the spec's own.
 * Every method is static and reads one shared listener position, which advance copies in each
 * frame. The range check uses that position, and UI sounds are played at it. One-shot sounds are
 * started here; loop requests go to a shared LoopSoundManager.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.SoundSet;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.prototype.Utils;

import org.apache.log4j.Logger;
import org.lwjgl.util.vector.Vector2f;

import sound.Sound;
import sound.SoundEngine;

/**
 * Plays sound effects by sound id (a SoundSet from data/config/sounds.json). Positional sounds
 * farther than range from the listener are not played; UI sounds play at the listener. Loops must
 * be asked for every frame. The game calls advance once a frame with where the listener is.
 */
public class EffectSpawner {
	/**
	 * Used only to warn about ids that have no SoundSet.
	 */
	private static Logger log = Logger.getLogger(EffectSpawner.class);
	
	/** How far from the listener a sound is heard. */
	public static float range = 3000f;
	private static final float REFERENCE_DISTANCE = 200f;
	private static final int MAX_LOOPS = 16;
	
	/**
	 * One shared vector, updated in place by advance. getListenerPos hands out this same object,
	 * so writing to it moves the listener for every later call.
	 */
	private static Vector2f listener = new Vector2f();
	private static LoopSoundManager loops = new LoopSoundManager(MAX_LOOPS);
	
	/**
	 * The listener is stored before the loops are updated, so loops measure against this frame's
	 * position, not the last one.
	 */
	public static void advance(Vector2f listenerPos, float amount) {
		listener.set(listenerPos);
		SoundEngine.getInstance().setListenerPosition(listener.x, listener.y);
		loops.updateLoops(listener, amount);
		SoundFilters.update(amount);
	}
	
	public static Vector2f getListenerPos() {
		return listener;
	}
	
	private static SoundSpec pick(String id) {
		return pick(id, null);
	}
	
	/**
	 * A sound of the set, narrowed and scaled by the set's group for the hull size (any sound for
	 * none), or null (logged) for an id no set has.
	 */
	private static SoundSpec pick(String id, ShipAPI.HullSize size) {
		SoundSet set = SpecStore.getSpec(SoundSet.class, id);
		if (set == null) {
			log.warn("Sound [" + id + "] not found");
			return null;
		}
		// The cast picks the String overload of pickSound for the null argument.
		return set.pickSound((String) null, size);
	}
	
	public static Sound playSound(SoundSpec spec, float pitch, float volume, float x, float y, float vx, float vy) {
		// An unknown id gives an empty Sound rather than null, so callers need no check.
		if (spec == null) return new Sound();
		Sound sound = spec.createSound();
		// A sound exactly at range still plays. With range 3000 and the listener at (0,0), a sound
		// at (3000,0) plays, and one at (3001,0) is created but never started.
		if (Utils.distance(listener, new Vector2f(x, y)) > range) return sound;
		sound.setLooping(false);
		// Values stack: a caller pitch of 1.2 on a spec pitch of 0.9 plays at 1.08.
		sound.play(pitch * spec.getPitch(), volume * spec.getVolume(), x, y, REFERENCE_DISTANCE, vx, vy, 0f);
		return sound;
	}
	
	public static Sound playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
		return playSound(pick(id), pitch, volume, loc.x, loc.y, vel.x, vel.y);
	}
	
	/** A sound of the set that the hull size picks, as playSound. */
	public static Sound playSound(String id, ShipAPI.HullSize size, float pitch, float volume, Vector2f loc, Vector2f vel) {
		return playSound(pick(id, size), pitch, volume, loc.x, loc.y, vel.x, vel.y);
	}
	
	public static Sound spawnEffect(String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
		return playSound(id, pitch, volume, loc, vel);
	}
	
	public static Sound playSound(String id, float pitch, float volume) {
		return playUISound(id, pitch, volume);
	}
	
	public static Sound playUISound(String id, float pitch, float volume) {
		// At the listener's own position the distance is zero, so UI sounds always pass the range
		// check.
		return playSound(pick(id), pitch, volume, listener.x, listener.y, 0f, 0f);
	}
	
	/** Keeps the loop of this source playing for another frame. */
	public static void playLoop(String id, Object source, float pitch, float volume, Vector2f loc, Vector2f vel) {
		SoundSpec spec = pick(id);
		// pick has already logged the unknown id, so the request is dropped quietly.
		if (spec == null) return;
		loops.playLoop(spec, source, pitch, volume, loc.x, loc.y, vel.x, vel.y);
	}
	
	public static void playUILoop(String id, float pitch, float volume) {
		SoundSpec spec = pick(id);
		if (spec == null) return;
		// The id string itself serves as the source object.
		loops.playLoop(spec, id, pitch, volume, listener.x, listener.y, 0f, 0f);
	}
}
