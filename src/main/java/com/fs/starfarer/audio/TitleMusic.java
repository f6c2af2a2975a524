/*
 * Title-screen music whose set comes from the plugin's title lookup on every start and activate,
 * stopping the old track first if the plugin names a different set or none. It is built
 * non-resumable, so switching away stops it rather than pausing.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class TitleMusic extends MusicTrack {
    private Object titleToken;
    
    public TitleMusic(Object token, String musicSetId) {
        super(token, musicSetId, false);
    }
    
    @Override
    public void activate() {
        updateTitleMusic();
        super.activate();
    }
    
    @Override
    public void start(Object eventData) {
        titleToken = eventData;
        updateTitleMusic();
        super.start(eventData);
    }
    
    private void updateTitleMusic() {
        String musicId = Misc.getMusicPlayerPlugin().getMusicSetIdForTitle();
        
        stopIfSetChanged(musicId);
        
        musicSet = null;
        singleTrack = false;
        if (musicId != null) {
            musicSet = SpecStore.getSpec(
                    WeightedSpritePicker.class, musicId);
            // One track in the set means it loops.
            if (musicSet.getPicker().getItems().size() == 1) {
                singleTrack = true;
            }
        }
    }
}
