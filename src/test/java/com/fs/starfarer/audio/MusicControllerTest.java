/*
 * Loads the specs and creates both sound singletons while sound is off, then drives
 * MusicController through title, campaign-system and combat requests to check which music token
 * becomes current. Sound is switched off again in finally, so later tests start with it disabled.
 */
package com.fs.starfarer.audio;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.api.impl.MusicPlayerPluginImpl;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;

import org.junit.Test;

import sound.SoundEngine;
import sound.SoundManager;

public class MusicControllerTest {
	
	@Test
	public void playSwitchesTheCurrentTokenAndIgnoresUnregisteredOnes() throws Exception {
		SpecStore.loadAll(null);
		// the sound device stays closed: the engines are made while sound is off
		StarfarerSettings.setSoundEnabled(false);
		SoundEngine.getInstance();
		SoundManager.getInstance();
		// Turned back on only after both engines exist, so MusicController sees sound as enabled.
		StarfarerSettings.setSoundEnabled(true);
		try {
			// init() comes before any play call; after it, a play call changes the current token
			// only when that token has a registered handler.
			MusicController.init();
			MusicController.playTitle();
			assertEquals(MusicPlayerPluginImpl.TITLE, MusicController.getCurrentToken());
			// no handler is registered for the campaign system token
			MusicController.playCampaignSystem();
			assertEquals(MusicPlayerPluginImpl.TITLE, MusicController.getCurrentToken());
			MusicController.playCombat();
			MusicController.resume();
			// resume() after playCombat leaves COMBAT as the current token.
			assertEquals(MusicPlayerPluginImpl.COMBAT, MusicController.getCurrentToken());
			assertEquals("nothing", MusicController.getCurrentSoundName());
		} finally {
			StarfarerSettings.setSoundEnabled(false);
		}
	}
}
