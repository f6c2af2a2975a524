/*
 * Campaign music whose set comes from the music player plugin, keyed by the handler's own token
 * and the state token that start last received. The set is asked for again before every start and
 * activate, so it follows campaign state, and if the plugin names another set or none, the old
 * track is stopped first.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class CampaignStateMusic extends MusicTrack {
    private Object stateToken;
    
    public CampaignStateMusic(Object token, String musicSetId) {
        super(token, musicSetId, true);
    }
    
    @Override
    public void activate() {
        updateCampaignMusic();
        super.activate();
    }
    
    @Override
    public void start(Object eventData) {
        stateToken = eventData;
        updateCampaignMusic();
        super.start(eventData);
    }
    
    private void updateCampaignMusic() {
        String musicId = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(token, stateToken);
        stopIfSetChanged(musicId);
        musicSet = null;
        singleTrack = false;
        if (musicId != null) {
            musicSet = 
                    SpecStore.getSpec(WeightedSpritePicker.class, musicId);
            // One track in the set means it loops rather than ending.
            if (musicSet.getPicker().getItems().size() == 1) {
                singleTrack = true;
            }
        }
    }
}
