/*
 * Static switchboard that owns one MusicHandler per token and tracks which one is current. init
 * registers the built-in handlers and starts a daemon thread that, every half second, either stops
 * channel 0 when music is turned off or calls resume when nothing is playing. play only swaps
 * handlers by deactivating the old one and starting the new one; since MusicTrack's start only
 * resets state, the new track is heard once resume activates it, normally from that thread. Every
 * public method is synchronized on the class, so the thread's resume and game-side calls take
 * turns.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.impl.MusicPlayerPluginImpl;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sound.SoundHandle;
import sound.SoundManager;

public class MusicController {
    private static Logger log = Logger.getLogger(MusicController.class);
    
    /**
     * Single watcher thread; a non-null value is what makes later init calls return early.
     */
    private static volatile Thread thread = null;
    private static volatile MusicHandler current = null;
    /**
     * Keyed by token; register replaces any handler already stored under the same token.
     */
    private static volatile Map<Object, MusicHandler> handlers = 
        Collections.synchronizedMap(new HashMap<Object, MusicHandler>());
    
    /**
     * Only disposes handlers; current is left unchanged and nothing is removed from the map.
     */
    public static synchronized void stopAll() {
        for (MusicHandler handler : handlers.values()) {
            handler.dispose();
        }
    }
    
    public static synchronized boolean isRegistered(Object token) {
        return handlers.containsKey(token);
    }
    
    public static synchronized void register(Object missionToken, String marketMusicId) {
        handlers.put(missionToken, new CampaignStateMusic(missionToken, marketMusicId));
    }
    
    public static synchronized void init() {
        // With sound disabled no handlers are registered, so play ignores every token.
        if (!StarfarerSettings.isSoundEnabled()) return;
        if (thread != null) return;

        handlers.put(MusicPlayerPluginImpl.TITLE,
                new TitleMusic(MusicPlayerPluginImpl.TITLE, "music_title"));
        
        handlers.put(MusicPlayerPluginImpl.COMBAT,
                     new CombatMusic(MusicPlayerPluginImpl.COMBAT, "music_combat"));
        
        handlers.put(MusicPlayerPluginImpl.PLANET_SURVEY,
                     new CampaignMusicPlayer(MusicPlayerPluginImpl.PLANET_SURVEY, null));
        
        handlers.put(MusicPlayerPluginImpl.MARKET,
                     new MarketMusic(MusicPlayerPluginImpl.MARKET));
        
        handlers.put(MusicPlayerPluginImpl.ENCOUNTER,
                new EncounterMusic(MusicPlayerPluginImpl.ENCOUNTER));
        
        handlers.put(MusicPlayerPluginImpl.CUSTOM,
                new MusicTrack(MusicPlayerPluginImpl.CUSTOM, null, true));
        
        current = null;
        thread = new Thread (new Runnable() {
            public void run() {
                while (true) {
                    if (StarfarerSettings.isMusicEnabled() == false && SoundManager.getInstance().isPlaying()) {
                        SoundManager.getInstance().stop(0);
                    } else if (StarfarerSettings.isMusicEnabled() == true && !SoundManager.getInstance().isPlaying()) {
                        try {
                            // This branch is what actually plays a handler after play has started
                            // it, and what picks again once the sound manager reports nothing
                            // playing.
                            resume();
                        } catch (Throwable t) {
                            // Errors are logged and the loop keeps running, so one bad track
                            // cannot end the watcher.
                            log.error(t.getMessage(), t);
                            // continue
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // nothing
                    }
                }
            }});
        // Daemon, so this endless loop does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }
    
    public synchronized static void play(Object token, Object eventData) {
        if (!StarfarerSettings.isSoundEnabled()) return;
        
        // Null for an unregistered token, which is ignored.
        MusicHandler coming = handlers.get(token);
        
        // Asking for the current token again does nothing: the track is not restarted and the new
        // eventData is dropped.
        if (current != null && coming != null && coming != current) {
            current.deactivate();
            current = coming;
            current.start(eventData);
        } else if (current == null && coming != null) {
            current = coming;
            current.start(eventData);
        }
    }
    
    public synchronized static void playTitle() {
        play(MusicPlayerPluginImpl.TITLE, null);
    }
    
    public synchronized static void playCampaignSystem() {
        play(MusicPlayerPluginImpl.CAMPAIGN_SYSTEM, null);
    }
    
    public synchronized static void playCampaignHyperspace() {
        play(MusicPlayerPluginImpl.CAMPAIGN_HYPERSPACE, null);
    }

    public synchronized static Object getCurrentToken() {
        if (current == null) return null;
        return current.getToken();
    }
    
    public synchronized static void playCombat() {
        play(MusicPlayerPluginImpl.COMBAT, null);
    }
    
    public synchronized static void playMarket(Object token) {
        play(MusicPlayerPluginImpl.MARKET, token);
    }
    
    public synchronized static void playPlanetSurvey(Object token) {
        play(MusicPlayerPluginImpl.PLANET_SURVEY, token);
    }
    
    public synchronized static void playEncounter(Object token) {
        play(MusicPlayerPluginImpl.ENCOUNTER, token);
    }
    
    /**
     * Stops each CampaignStateMusic handler, which releases its paused sound so a later activate
     * picks fresh instead of resuming.
     */
    public synchronized static void resetCampaignTracks() {
        for (MusicHandler handler : handlers.values()) {
            if (handler instanceof CampaignStateMusic) {
                handler.stop();
            }
        }
    }
    
    /**
     * While true, resume does nothing, so the watcher thread cannot restart music.
     */
    private static boolean suppressed;
    
    public synchronized static void resume() {
        if (current != null && !suppressed) {
            current.activate();
        }
    }

    public synchronized static void setSuppressed(boolean enable) {
        suppressed = enable;
    }

    public synchronized static void stopAllPlayback() {
        // For MusicTrack handlers this releases each paused sound without touching what is
        // currently playing.
        for (Object token : handlers.keySet()) {
            handlers.get(token).stopPlayback();
        }
    }

    public synchronized static String getCurrentSoundName() {
        SoundHandle sound = SoundManager.getInstance().getCurrentSound();
        if (sound != null) return sound.getName();
        return "nothing";
    }
    
    public synchronized static void activateCustom() {
        // Relies on init having registered the CUSTOM handler.
        MusicTrack custom = (MusicTrack) handlers.get(MusicPlayerPluginImpl.CUSTOM);
        custom.activate();
    }
    
    public synchronized static void deactivateCustom() {
        MusicTrack custom = (MusicTrack) handlers.get(MusicPlayerPluginImpl.CUSTOM);
        custom.deactivate();
        // Reset after deactivate so the next activateCustom takes channel 1, where deactivate
        // paused the sound.
        custom.playing = false;
    }
    
    public synchronized static void playCustom(int channel, int priority, String musicId) {
        playCustomLooped(channel, priority, musicId, false);
    }
    
    public synchronized static void playCustomLooped(int channel, int priority, String musicId, boolean loop) {
        MusicTrack custom = (MusicTrack) handlers.get(MusicPlayerPluginImpl.CUSTOM);
        custom.playSoundLooped(channel, priority, musicId, loop);
        // Marked playing so deactivateCustom pauses channel 1 and keeps the sound, since the
        // CUSTOM track is resumable.
        custom.playing = true;
    }
}
