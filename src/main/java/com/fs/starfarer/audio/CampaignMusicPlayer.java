/*
 * Keeps the campaign music track's set in step with the game: before every activate or start it
 * asks the music player plugin for a set id, using the track's token and the token from the last
 * start. It then loads that set from the spec store, and stops playback first when the id names a
 * different set.
 */
package com.fs.starfarer.audio;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.WeightedSpritePicker;

public class CampaignMusicPlayer extends MusicTrack {

	private Object startToken;
	
	public CampaignMusicPlayer(Object producerToken, String soundInstanceId) {
		super(producerToken, soundInstanceId, false);
	}
	
	@Override
	public void activate() {
		updateMusicSet();
		super.activate();
	}
	
	@Override
	public void start(Object producerToken) {
		// Kept so that later activate calls, which get no token, ask the plugin with the same
		// start token.
		startToken = producerToken;
		updateMusicSet();
		super.start(producerToken);
	}
	
	private void updateMusicSet() {
		String id = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(token, startToken);
		
		// Only a changed, non-null id stops playback; a null id leaves the current sound alone but
		// still clears the set below.
		if (id != null && musicSet != null && !musicSet.getName().equals(id)) {
			stop();
		}
		
		musicSet = null;
		singleTrack = false;
		if (id != null) {
			musicSet = SpecStore.getSpec(WeightedSpritePicker.class, id);
			// A set whose picker holds exactly one item is flagged single-track.
			if (musicSet.getPicker().getItems().size() == 1) {
				singleTrack = true;
			}
		}
	}

}
