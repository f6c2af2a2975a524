/*
 * Market music, looked up like encounter music: on every start and activate the plugin maps the
 * handler token and the state token from start to a set, without stopping the previous set's track
 * when the set changes.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class MarketMusic extends MusicTrack {
    private Object stateToken;
    
    public MarketMusic(Object token) {
        super(token, null, false);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Cleared after the base dispose, so an activate with no new start asks the plugin with a
        // null state token.
        stateToken = null;
    }
    
    @Override
    public void activate() {
        updateMarketMusic();
        super.activate();
    }
    
    @Override
    public void start(Object eventData) {
        stateToken = eventData;
        updateMarketMusic();
        super.start(eventData);
    }
    
    private void updateMarketMusic() {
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
