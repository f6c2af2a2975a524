/*
 * Drives two OpenAL EFX direct filters as per-frame effects. Callers request a primary lowpass or
 * highpass, or secondary lowpass gains, through the setters each frame. update, called with an
 * elapsed amount, pushes the values to OpenAL, attaching the primary filter to the active
 * SoundEngine sources and the secondary one to the SoundManager sources. When requests stop
 * arriving, update eases the gains back toward 1 and deletes the filter once every gain is exactly
 * 1.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.ArrayList;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EFX10;

import sound.SoundEngine;
import sound.SoundManager;

public class SoundFilters
{
    public static class FilterParams {
        public SoundFilters.FilterType type;
        public float gain;
        public float lowGain;
        public float highGain;
        public float bandGain;
        public float volume;
        public float mix;
    }

    public static enum FilterType {
        LOWPASS,
        HIGHPASS,
        BANDPASS,
        NONE;
    }
    
    /**
     * Read once at class load: true only with sound enabled and the device reporting ALC_EXT_EFX;
     * any throwable leaves it false, and every OpenAL step here checks it.
     */
    public static boolean enabled;
    
    static {
        try {
            enabled = false;
            if (StarfarerSettings.isSoundEnabled())
                enabled = ALC10.alcIsExtensionPresent(AL.getDevice(), "ALC_EXT_EFX");
        } catch (Throwable t) {
            t.printStackTrace();
            enabled = false;
        }
    }
    
    /**
     * Kind of primary filter last requested; null when no primary filter is in use, which makes
     * update skip the primary block.
     */
    private static SoundFilters.FilterType filterType;
    
    /**
     * -1 means no OpenAL filter object exists; the create methods replace it and the delete
     * methods reset it.
     */
    private static int primaryFilterId = -1;
    /**
     * Set by a setter and cleared at the end of each update, so it is true only during the first
     * update after a request.
     */
    private static boolean primaryPending = false;
    private static float primaryGain = 1.0f;
    /**
     * Holds the high-frequency gain that applyLowpass sends as AL_LOWPASS_GAINHF.
     */
    private static float primaryLowGain = 1.0f;
    /**
     * Holds the low-frequency gain that applyHighpass sends as AL_HIGHPASS_GAINLF.
     */
    private static float primaryHighGain = 1.0f;
    
    private static int secondaryFilterId = -1;
    /**
     * Unlike primaryPending, stays true until the secondary filter has eased back to flat and been
     * deleted.
     */
    private static boolean secondaryPending = false;
    /**
     * The per-request flag for the secondary filter, cleared at the end of each update.
     */
    private static boolean secondaryChanged = false;
    private static float secondaryGain = 1.0f;
    private static float secondaryHighGain = 1.0f;
    private static float secondaryMix = 1.0f;
    
    public static void update(float amount) {
        if (!enabled)
            return;
        
        if (filterType != null) {
            // updating primary filter
            
            switch (filterType) {
                case LOWPASS:
                    applyLowpass(primaryGain, primaryLowGain);
                    break;
                case HIGHPASS:
                    applyHighpass(primaryGain, primaryHighGain);
                    break;
                default:
                    break;
            }
            
            // Example: setLowpass(0.5f, 0.2f) is called once; the next update applies those gains
            // and clears primaryPending, and later updates move all three gains toward 1 until
            // they equal 1.0f, then delete the filter and clear filterType.
            if (!primaryPending) {
                // Exact comparison: the filter is deleted only once approach has brought every
                // gain to exactly 1.0f.
                if (isPrimaryFlat()) {
                    deletePrimaryFilter();
                    filterType = null;
                } else {
                    primaryGain = Utils.approach(primaryGain, 1.0f, 2.0f, 1.0f, amount);
                    primaryLowGain = Utils.approach(primaryLowGain, 1.0f, 2.0f, 1.0f, amount);
                    primaryHighGain = Utils.approach(primaryHighGain, 1.0f, 2.0f, 1.0f, amount);
                }
            }
            primaryPending = false;
        }
        
        
        // Runs after the primary block; a source holds one AL_DIRECT_FILTER, so any source in both
        // lists ends each update with the secondary filter.
        if (secondaryPending) {
            // updating secondary filter
            applySecondaryFilter(secondaryGain, secondaryHighGain);
            
            if (!secondaryChanged) {
                // no changes, move the parameters back towards 1, deleting the filter once there
                if (isSecondaryFlat()) {
                    deleteSecondaryFilter();
                    secondaryPending = false;
                } else {
                    secondaryGain = Utils.approach(secondaryGain, 1.0f, 1.0f, 1.0f, amount);
                    secondaryHighGain = Utils.approach(secondaryHighGain, 1.0f, 1.0f, 1.0f, amount);
                }
            }
            secondaryChanged = false;
        }
        
    }
    
    public static void setLowpass(float gain, float gainHF) {
        // With the enableSoundFilters setting off, the request is dropped and any filter already
        // in place eases out as usual.
        if (!StarfarerSettings.getBoolean("enableSoundFilters")) return;
        
        filterType = FilterType.LOWPASS;
        primaryGain = gain;
        primaryLowGain = gainHF;
        primaryPending = true;
    }
    
    public static void setSecondaryGain(float gain, float highGain) {
        if (!StarfarerSettings.getBoolean("enableSoundFilters")) return;
        
        secondaryGain = gain;
        secondaryHighGain = highGain;
        secondaryChanged = true;
        secondaryPending = true;
    }
    
    public static void setHighpass(float gain, float gainLF) {
        if (!StarfarerSettings.getBoolean("enableSoundFilters")) return;
        
        filterType = FilterType.HIGHPASS;
        primaryGain = gain;
        primaryHighGain = gainLF;
        primaryPending = true;
    }
    
    private static boolean isPrimaryFlat() {
        if (primaryGain == 1.0f && primaryLowGain == 1.0f && primaryHighGain == 1.0f)
            return true;
        return false;
    }
    
    private static boolean isSecondaryFlat() {
        if (secondaryGain == 1.0f && secondaryHighGain == 1.0f) {
            return true;
        }
        return false;
    }
    
    /**
     * Only generates the filter and sets its type; applyHighpass applies the gain arguments right
     * after.
     */
    private static void createHighpass(float gain, float gainLF) throws RuntimeException {
        if (!enabled) return;
        
        if (primaryFilterId != -1) {
            deletePrimaryFilter();
        }
        
        primaryFilterId = EFX10.alGenFilters();
        EFX10.alFilteri(primaryFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_HIGHPASS);
    }
    
    private static void applyHighpass(float gain, float gainLF) throws RuntimeException {
        if (!enabled) return;
        
        // Recreates the filter when there is none or the existing one is of another type, for
        // example a lowpass left from an earlier request.
        if (primaryFilterId == -1 || EFX10.alGetFilteri(primaryFilterId, EFX10.AL_FILTER_TYPE) != EFX10.AL_FILTER_HIGHPASS) {
            createHighpass(gain, gainLF);
        }
        
        EFX10.alFilterf(primaryFilterId, EFX10.AL_HIGHPASS_GAIN, gain);
        EFX10.alFilterf(primaryFilterId, EFX10.AL_HIGHPASS_GAINLF, gainLF);
        
        // The filter is attached again to every active source on each call, so sources started
        // since the last update also get it.
        ArrayList<Integer> sources = SoundEngine.getInstance().getActiveSources();
        for (Integer i : sources) {
            int sourceId = i;
            AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, primaryFilterId);
        }
    }
    
    private static void createLowpass(float gain, float gainHF) throws RuntimeException {
        if (!enabled) return;
        
        if (primaryFilterId != -1) {
            deletePrimaryFilter();
        }
        
        primaryFilterId = EFX10.alGenFilters();
        EFX10.alFilteri(primaryFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_LOWPASS);
    }
    
    private static void createSecondaryFilter(float gain, float gainHF) throws RuntimeException {
        if (!enabled) return;
        
        if (secondaryFilterId != -1) {
            deleteSecondaryFilter();
        }
        
        secondaryFilterId = EFX10.alGenFilters();
        EFX10.alFilteri(secondaryFilterId, EFX10.AL_FILTER_TYPE, EFX10.AL_FILTER_LOWPASS);
    }
    
    private static void applyLowpass(float gain, float gainHF) throws RuntimeException {
        if (!enabled) return;
        
        if (primaryFilterId == -1 || EFX10.alGetFilteri(primaryFilterId, EFX10.AL_FILTER_TYPE) != EFX10.AL_FILTER_LOWPASS) {
            createLowpass(gain, gainHF);
        }
        
        EFX10.alFilterf(primaryFilterId, EFX10.AL_LOWPASS_GAIN, gain);
        EFX10.alFilterf(primaryFilterId, EFX10.AL_LOWPASS_GAINHF, gainHF);
        
        ArrayList<Integer> sources = SoundEngine.getInstance().getActiveSources();
        for (Integer i : sources) {
            int sourceId = i;
            AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, primaryFilterId);
        }
    }
    
    private static void applySecondaryFilter(float gain, float gainHF) throws RuntimeException {
        if (!enabled) return;
        
        if (secondaryFilterId == -1) {
            createSecondaryFilter(gain, gainHF);
        }
        
        EFX10.alFilterf(secondaryFilterId, EFX10.AL_LOWPASS_GAIN, gain);
        EFX10.alFilterf(secondaryFilterId, EFX10.AL_LOWPASS_GAINHF, gainHF);
        
        // Holds the SoundManager monitor while checking isPlaying and reading its source ids; ids
        // below zero are skipped.
        synchronized (SoundManager.getInstance()) {
            if (SoundManager.getInstance().isPlaying()) {
                for (int sourceId : SoundManager.getInstance().getSourceIds()) {
                    if (sourceId >= 0) {
                        AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, secondaryFilterId);
                    }
                }
            }
        }
    }
    
    private static void deletePrimaryFilter() {
        if (!enabled) return;
        
        if (primaryFilterId == -1)
            return;
        
        // Detaches the filter from every active source before deleting it, so no source keeps the
        // deleted id; this also detaches the secondary filter from any of those sources until the
        // next update applies it again.
        ArrayList<Integer> sources = SoundEngine.getInstance().getActiveSources();
        for (Integer i : sources) {
            int sourceId = i;
            AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, 0);
        }
        
        EFX10.alDeleteFilters(primaryFilterId);
        
        primaryFilterId = -1;
    }
    
    private static void deleteSecondaryFilter() {
        if (!enabled) return;
        
        if (secondaryFilterId == -1)
            return;
        
        // the secondary filter is on the music sources
        for (int sourceId : SoundManager.getInstance().getSourceIds()) {
            if (sourceId >= 0) AL10.alSourcei(sourceId, EFX10.AL_DIRECT_FILTER, 0);
        }
        
        EFX10.alDeleteFilters(secondaryFilterId);
        
        secondaryFilterId = -1;
    }
}
