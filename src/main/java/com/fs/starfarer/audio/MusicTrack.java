/*
 * Base music handler that plays tracks from a weighted set, one at a time, through the sound
 * manager. activate either resumes a sound held from the last deactivate or picks a track other
 * than the last one and plays it, looping it when the set has a single entry. deactivate pauses
 * channel 1 for resumable tracks or stops it for the rest. Subclasses refill musicSet before each
 * start and activate, and MusicController calls resume repeatedly, so each activate is one chance
 * to start a track.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.MusicPlayerPluginImpl;
import com.fs.starfarer.loading.MusicTrackSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

import org.apache.log4j.Logger;

import sound.SoundHandle;
import sound.SoundManager;

public class MusicTrack implements MusicHandler {
    public static Logger log = Global.getLogger(MusicTrack.class);
    
    protected Object token;
    protected WeightedSpritePicker musicSet;
    /**
     * True makes deactivate keep the current sound for the next activate; false makes it stop
     * channel 1.
     */
    protected boolean resumable = false;
    /**
     * Set once activate starts a sound and cleared by start; it picks the channel in activate and
     * gates deactivate.
     */
    protected boolean playing = false;
    /**
     * Passed to setLooping, so a set with exactly one track loops it instead of ending.
     */
    protected boolean singleTrack = false;
    
    protected SoundHandle pausedSound = null;
    protected MusicTrackSpec pausedSpec = null;
    
    /**
     * Last track started; passed to selectSpec so the next pick differs, and cleared by start and
     * deactivate so a fresh pick has no exclusion.
     */
    protected MusicTrackSpec currentSpec = null;
    
    public MusicTrack(Object token, String musicSetId, boolean resumable) {
        this.token = token;
        this.resumable = resumable;
        
        if (musicSetId != null) {
            musicSet = SpecStore.getSpec(
                    WeightedSpritePicker.class, musicSetId);
            if (musicSet.getPicker().getItems().size() == 1) {
                singleTrack = true;
            }
        }
    }
    
    public void dispose() {
    }
    
    public void playSound(int channel, int priority, String musicId) {
        playSoundLooped(channel, priority, musicId, false);
    }
    
    public void playSoundLooped(int channel, int priority, String musicId, boolean loop) {
        // A null id stops the given channel instead of playing.
        if (musicId == null) {
            SoundManager.getInstance().stop(channel);
            return;
        }
        SoundHandle sound = 
            SpecStore.getSpec(WeightedSpritePicker.class, musicId).pick().createSound();
        if (sound.getBuffer() == null) return;
        sound.setLooping(loop);
        SoundManager.getInstance().play(channel, priority, sound);
    }
    
    public void start(Object eventData) {
        playing = false;
        currentSpec = null;
    }
    
    public void activate() {
        int channel = 0;
        
        // title, market and encounter music, and music that is already playing, use channel 0;
        // everything else uses channel 1
        if (!playing && token != MusicPlayerPluginImpl.TITLE && token != MusicPlayerPluginImpl.MARKET
                && token != MusicPlayerPluginImpl.ENCOUNTER)
            channel = 1;
        
        // resume the paused sound if it still has a buffer
        if (pausedSound != null && pausedSound.getBuffer() != null) {
            // Looping is taken from the set as it is now, not from when the sound was paused.
            pausedSound.setLooping(singleTrack);
            
            SoundManager.getInstance().play(channel, pausedSound);
            playing = true;
            pausedSound = null;
            pausedSpec = null;
            return;
        } else if (pausedSound != null) {
            pausedSound = null;
            pausedSpec = null;
        }
        
        // no usable paused sound, pick a track other than the current one
        MusicTrackSpec spec = selectSpec(currentSpec);        
        // No set or no pick: returns with playing unchanged, so the watcher's next resume tries
        // again.
        if (spec == null) {
            return;
        }
        try {
            SoundHandle sound = spec.createSound();
            if (sound.getBuffer() == null) return;
            sound.setLooping(singleTrack);
            SoundManager.getInstance().play(channel, sound);
            playing = true;
            currentSpec = spec;
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            playing = false;
            currentSpec = null;
        }
    }
    
    public void deactivate() {
        // Nothing is held unless the sound manager is still playing; otherwise the pause is
        // skipped.
        if (resumable && playing) {
            if (SoundManager.getInstance().isPlaying()) {
                pausedSound = SoundManager.getInstance().getCurrentSound();
                pausedSpec = currentSpec;
                
                SoundManager.getInstance().pause(1);
            }
        } else if (playing) {
            SoundManager.getInstance().stop(1);
        }
        
        // Cleared in every case, so the next pick is not held back by the track that was playing.
        currentSpec = null;
    }
    
    /**
     * Stops the old track when the plugin now names a different set, or none, so it is not left
     * playing once the set is swapped or cleared; stop() also releases the paused sound, so a track
     * from the old set is never resumed under the new one.
     */
    protected void stopIfSetChanged(String musicId) {
        if (musicSet != null && (musicId == null || !musicSet.getName().equals(musicId))) {
            stop();
        }
    }
    
    // baseSpec is null when no track is current
    protected MusicTrackSpec selectSpec(MusicTrackSpec baseSpec) {
        if (musicSet == null) return null;
        return musicSet.pickOtherThan(baseSpec);
    }
    
    public void stop() {
        stopPlayback();
        if (SoundManager.getInstance().isPlaying()) {
            SoundManager.getInstance().stop(1);
        }
    }
    
    public void stopPlayback() {
        if (pausedSound != null) {
            pausedSound.release();
            pausedSound = null;
            pausedSpec = null;
        }
    }

    public boolean isSingleTrack() {
        return singleTrack;
    }

    public void setSingleTrack(boolean singleTrack) {
        this.singleTrack = singleTrack;
    }

    public Object getToken() {
        return token;
    }
    
}
