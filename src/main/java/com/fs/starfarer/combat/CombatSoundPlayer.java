/*
 * Adapts the game's audio back end to SoundPlayerAPI: effect calls go to EffectSpawner's static
 * methods, and music calls go to MusicController's. The class holds no state of its own, and each
 * method forwards its arguments unchanged in one call. The two sound-playing methods return an
 * anonymous SoundAPI wrapped around the Sound they started, so a caller can later fade, move,
 * retune or query that sound. Looping sounds and music calls return nothing.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.audio.MusicController;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.SoundPlayerAPI;

import org.lwjgl.util.vector.Vector2f;

import sound.Sound;

/**
 * Sound player that forwards effects to EffectSpawner and music to MusicController. A null id is
 * ignored without error, and the play methods then return null.
 */
class CombatSoundPlayer
    implements SoundPlayerAPI
{
    /**
     * Loops give no handle back, so nothing in this class can stop one. ui, sxi, sxf, loc and vel
     * reach EffectSpawner.playLoop exactly as given.
     */
    public void playLoop(final String id, final Object ui, final float sxi, final float sxf, Vector2f loc, Vector2f vel) {
        if (id == null) {
            return;
        }
        EffectSpawner.playLoop(id, ui, sxi, sxf, loc, vel);
    }

    /**
     * Same as playLoop, but with no owner object or position.
     */
    public void playUILoop(final String id, final float sxi, final float sxf) {
        if (id == null) {
            return;
        }
        EffectSpawner.playUILoop(id, sxi, sxf);
    }

    /**
     * Wraps the started Sound in a SoundAPI adapter; every call is forwarded to that one captured
     * instance. getSoundId returns the id that was requested rather than asking the sound.
     */
    public SoundAPI playSound(final String id, final float sxi, final float sxf, Vector2f loc, Vector2f vel) {
        if (id == null) {
            return null;
        }
        // The adapter closes over snd and id. Each adapter is tied to the single Sound started by
        // this call, and repeated calls with the same id give independent adapters.
        final Sound snd = EffectSpawner.playSound(id, sxi, sxf, loc, vel);
        return (SoundAPI)new SoundAPI() {
            public void fadeOut(final float duration) {
                snd.fadeOut(duration);
            }

            public void setMaxDistance(final float maxDistance) {
                snd.setMaxDistance(maxDistance);
            }

            // getVolume and getActualVolume are forwarded to two separate Sound methods and are
            // not derived from each other here.
            public float getVolume() {
                return snd.getVolume();
            }

            public float getPitch() {
                return snd.getPitch();
            }

            public boolean isDone() {
                return snd.isDone();
            }

            public Vector2f getPosition() {
                return snd.getPosition();
            }

            public float getActualVolume() {
                return snd.getActualVolume();
            }

            public void setLocation(final float x, final float y) {
                snd.setLocation(x, y);
            }

            public void setPitch(final float pitch) {
                snd.setPitch(pitch);
            }

            public boolean isPlaying() {
                return snd.isPlaying();
            }

            public void setVolume(final float volume) {
                snd.setVolume(volume);
            }

            public String getSoundId() {
                return id;
            }
        };
    }

    /**
     * Same adapter as playSound, but for a UI sound that has no location or velocity.
     */
    public SoundAPI playUISound(final String id, final float sxi, final float sxf) {
        if (id == null) {
            return null;
        }
        // Although a UI sound is started without location or velocity, the adapter still forwards
        // getPosition and setLocation to it.
        final Sound snd = EffectSpawner.playUISound(id, sxi, sxf);
        return (SoundAPI)new SoundAPI() {
            public void fadeOut(final float duration) {
                snd.fadeOut(duration);
            }

            public void setMaxDistance(final float maxDistance) {
                snd.setMaxDistance(maxDistance);
            }

            public float getVolume() {
                return snd.getVolume();
            }

            public float getPitch() {
                return snd.getPitch();
            }

            public boolean isDone() {
                return snd.isDone();
            }

            public Vector2f getPosition() {
                return snd.getPosition();
            }

            public float getActualVolume() {
                return snd.getActualVolume();
            }

            public void setLocation(final float x, final float y) {
                snd.setLocation(x, y);
            }

            public void setPitch(final float pitch) {
                snd.setPitch(pitch);
            }

            public boolean isPlaying() {
                return snd.isPlaying();
            }

            public void setVolume(final float volume) {
                snd.setVolume(volume);
            }

            public String getSoundId() {
                return id;
            }
        };
    }

    /**
     * Delegates to resume, so the current track continues rather than being restarted.
     */
    public void restartCurrentMusic() {
        MusicController.resume();
    }

    public String getCurrentMusicId() {
        // The id reported is whatever MusicController names as its current sound.
        return MusicController.getCurrentSoundName();
    }

    public void pauseCustomMusic() {
        // Pausing maps to deactivating the custom music and resuming maps to activating it, so the
        // pair must be called in that order to restore it.
        MusicController.deactivateCustom();
    }

    public void resumeCustomMusic() {
        MusicController.activateCustom();
    }

    public void playCustomMusic(final int fadeout, final int delay, final String id) {
        // fadeout and delay are ints and are passed through without conversion.
        MusicController.playCustom(fadeout, delay, id);
    }

    /**
     * Only this overload passes a loop flag; the three-argument form uses the plain custom path.
     */
    public void playCustomMusic(final int fadeout, final int delay, final String id, final boolean loop) {
        MusicController.playCustomLooped(fadeout, delay, id, loop);
    }

    /**
     * Takes the same path as the three-argument playCustomMusic.
     */
    public void playMusic(final int fadeout, final int delay, final String id) {
        MusicController.playCustom(fadeout, delay, id);
    }

    /**
     * Only toggles suppression of default music; custom music is handled by pause and resume.
     */
    public void setSuspendDefaultMusicPlayback(final boolean suspended) {
        MusicController.setSuppressed(suspended);
    }

    public Vector2f getListenerPos() {
        // The listener position comes from EffectSpawner, which CombatState.advance feeds with the
        // view's centre every frame.
        return EffectSpawner.getListenerPos();
    }
}
