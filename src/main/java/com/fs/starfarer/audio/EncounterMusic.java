/*
 * Encounter music whose set the plugin picks from the handler token and the state token handed to
 * start, refreshed on every start and activate. Unlike campaign, combat and title music, it does
 * not stop the old track when the plugin switches sets.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class EncounterMusic extends MusicTrack {

    private Object stateToken;
    
    public EncounterMusic(Object token) {
        // Starts with no set, so activate plays nothing until the plugin names one.
        super(token, null, false);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        stateToken = null;
    }
    
    @Override
    public void activate() {
        updateEncounterMusic();
        super.activate();
    }
    
    @Override
    public void start(Object eventData) {
        stateToken = eventData;
        updateEncounterMusic();
        super.start(eventData);
    }
    
    private void updateEncounterMusic() {
        String musicId = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(token, stateToken);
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
