/*
 * Combat music whose set the music player plugin chooses for the running combat engine instance,
 * each time the track starts or activates, before the base class picks a track. It is built
 * non-resumable, so switching away stops it instead of pausing it.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class CombatMusic extends MusicTrack {

    private Object combatToken;
    
    public CombatMusic(Object token, String musicSetId) {
        super(token, musicSetId, false);
    }
    
    @Override
    public void activate() {
        updateCombatMusic();
        super.activate();
    }
    
    @Override
    public void start(Object eventData) {  
        combatToken = eventData;
        updateCombatMusic();
        super.start(eventData);
    }
    
    private void updateCombatMusic() {
        String musicId = Misc.getMusicPlayerPlugin().getMusicSetIdForCombat(CombatEngine.getInstance());
        
        // Must run while musicSet still holds the old set, since it compares against that set's
        // name.
        stopIfSetChanged(musicId);
        
        musicSet = null;
        singleTrack = false;
        if (musicId != null) {
            musicSet = SpecStore.getSpec(
                    WeightedSpritePicker.class, musicId);
            if (musicSet.getPicker().getItems().size() == 1) {
                singleTrack = true;
            }
        }
    }
}
