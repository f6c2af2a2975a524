/*
 * Keeps looping sounds alive only while callers keep requesting them. Each frame, playLoop either
 * refreshes a matching loop or starts a new one and records it in loopsThisFrame. updateLoops then
 * stops any active loop that was not requested since the last update. Active loops are capped at
 * maxLoops; when a closer loop arrives at the cap, the loop farthest from the listener is evicted.
 * Stopped loops keep updating in stoppingLoops until they report finished.
 */
package com.fs.starfarer.audio;

import com.fs.profiler.Profiler;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

import sound.Sound;

public class LoopSoundManager {
	
	private int maxLoops;
	private List<SoundLoop> activeLoops = new ArrayList<SoundLoop>();
	/**
	 * Loops already told to stop; updateLoops keeps updating and reapplying them until isFinished
	 * is true, then stops their handle and drops them.
	 */
	private List<SoundLoop> stoppingLoops = new ArrayList<SoundLoop>();
	
	/**
	 * Filled by playLoop and emptied at the end of every updateLoops, so a loop survives only if
	 * it is requested again between two updates.
	 */
	private Set<SoundLoop> loopsThisFrame = new HashSet<SoundLoop>();
	
	public LoopSoundManager(int maxLoops) {
		this.maxLoops = maxLoops;
	}

	public void updateLoops(Vector2f listener, float amount) {
		for (SoundLoop loop : activeLoops) {
			if (!loopsThisFrame.contains(loop)) {
				stoppingLoops.add(loop);
				loop.stop();
			} else {
				if (Utils.distance(listener, new Vector2f(loop.getLocation(), loop.getRadius())) > EffectSpawner.range) {
					stoppingLoops.add(loop);
					loop.stop();
				} else {
					loop.update(amount);
				}
			}
		}
		// Removes the loops not requested this frame; they were already queued in stoppingLoops by
		// the loop above.
		activeLoops.retainAll(loopsThisFrame);
		
		dedupeLoops();
		
		Iterator<SoundLoop> stopping = stoppingLoops.iterator();
		while (stopping.hasNext()) {
			SoundLoop loop = stopping.next();
			if (loop.isFinished()) {
				loop.getHandle().stop();
				stopping.remove();
			} else {
				loop.update(amount);
				loop.apply(loop.getPitch(), loop.getVolume(), loop.getLocation(), loop.getRadius(), loop.getFadeIn(), loop.getFadeOut());
			}
		}
		loopsThisFrame.clear();
	}

	private void dedupeLoops() {
		Profiler.begin("Deduping playing loops");
		List<SoundLoop> dupesToRemove = new LinkedList<SoundLoop>();
		int size = activeLoops.size();
		for (int i = 0; i < size; i++) {
			SoundLoop loop = activeLoops.get(i);
			for (int j = i + 1; j < size; j++) {
				SoundLoop other = activeLoops.get(j);
				if (loop.matches(other)) {
					SoundLoop toRemove = loop;
					// Of each matching pair the quieter loop is stopped; when both volumes are
					// equal, the earlier one (index i) goes.
					if (loop.getVolume() > other.getVolume()) toRemove = other;
					dupesToRemove.add(toRemove);
					stoppingLoops.add(toRemove);
					toRemove.stop();
				}
			}
		}
		
		for (SoundLoop loop : activeLoops) {
			// Loops whose handle no longer plays are only dropped from the list, not queued for
			// stopping.
			if (!loop.getHandle().isPlaying()) {
				dupesToRemove.add(loop);
			}
		}
		activeLoops.removeAll(dupesToRemove);
		Profiler.end();
	}
	
	// picks the active loop farthest from the listener, the candidate for replacement
	public SoundLoop findNearestLoop(Vector2f listener) {
		SoundLoop nearest = null;
		// The search starts from zero, so it returns null when there are no active loops or every
		// distance is zero.
		float nearestDist = 0;
		for (SoundLoop loop : activeLoops) {
			if (Utils.distance(listener, new Vector2f(loop.getLocation(), loop.getRadius())) > nearestDist) {
				nearestDist = Utils.distance(listener, new Vector2f(loop.getLocation(), loop.getRadius()));
				nearest = loop;
			}
		}
		return nearest;
	}
	
	public void playLoop(SoundSpec spec, Object source, float pitchMult, float volumeMult, float volume, float radius, float fadeIn, float fadeOut) {
		Profiler.begin("Playing sound loop");
		try {
			Vector2f listener = EffectSpawner.getListenerPos();
			float distance = Utils.distance(listener, new Vector2f(volume, radius));
			if (distance > EffectSpawner.range) return;
			
			volumeMult *= spec.getVolume();
			
			// A zero or negative volume after scaling by the spec plays nothing.
			if (volumeMult <= 0) return;
			
			Sound sound = spec.createSound();
			SoundLoop loop = new SoundLoop(sound, source, pitchMult * spec.getPitch(), volumeMult, volume, radius, fadeIn, fadeOut);
			
			SoundLoop nearest = null;
			boolean tooFar = false;
			// At capacity, the farthest active loop is the eviction candidate. For example, with
			// loops at 300 and 500 and a new one at 400, 500 is not below 400, so the 500 loop is
			// replaced. A new loop at 600 would be tooFar and would not play.
			if (activeLoops.size() >= maxLoops) {
				nearest = findNearestLoop(listener);
				if (nearest != null) {
					if (Utils.distance(listener, new Vector2f(nearest.getLocation(), nearest.getRadius())) < distance) {
						tooFar = true;
					}
				}
			}
			
			List<SoundLoop> matching = findMatchingLoops(loop);
			if (!matching.isEmpty()) {
				for (SoundLoop other : matching) {
					if (other.canMergeWith(loop)) {
						// refresh the existing loop instead of starting a new one
						other.apply(pitchMult * spec.getPitch(), volumeMult, volume, radius, fadeIn, fadeOut);
						
						loopsThisFrame.add(other);
						return;
					}
				}
				// Any matching loop blocks starting a new one, even when none of the matches can
				// merge with it.
				return;
			}
			
			if (!tooFar) {
				if (nearest != null) {
					activeLoops.remove(nearest);
					stoppingLoops.add(nearest);
					nearest.stop();
				}
				
				activeLoops.add(loop);
				loopsThisFrame.add(loop);
				
				loop.getHandle().setVolume(0);
				loop.getHandle().play(pitchMult * spec.getPitch(), volumeMult, volume, radius, 200f, fadeIn, fadeOut, 0f);
			}
		} finally {
			Profiler.end();
		}
	}
	
	private List<SoundLoop> findMatchingLoops(SoundLoop loop) {
		List<SoundLoop> matching = new LinkedList<SoundLoop>();
		for (SoundLoop other : activeLoops) {
			if (loop.matches(other)) {
				matching.add(other);
			}
		}
		return matching;
	}
	
	/**
	 * Gives a no-argument Sound when sound is disabled in settings or the URL is null or empty.
	 */
	private Sound createSound(String sourceUrl) {
		if (!StarfarerSettings.isSoundEnabled() || sourceUrl == null || sourceUrl.equals("")) {
			return new Sound();
		}
		
		return new Sound(sourceUrl);
	}
}
