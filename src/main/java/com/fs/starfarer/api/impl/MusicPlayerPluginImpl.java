/*
 * Maps game states to music set ids: fixed ids for the title screen and for combat, and for the
 * campaign a chain of identity tests on the state token. Tokens with no match, TITLE, COMBAT and
 * CUSTOM among them, give null from the campaign lookup.
 */
package com.fs.starfarer.api.impl;

import com.fs.starfarer.combat.CombatEngine;

/**
 * Picks the music set for each state of the game. The state tokens are compared by identity.
 */
public class MusicPlayerPluginImpl {
	
	/**
	 * Held as Object and tested with ==, so a caller must pass these very constants; an equal
	 * string built at run time does not match.
	 */
	public static final Object TITLE = "title";
	public static final Object COMBAT = "combat";
	public static final Object PLANET_SURVEY = "planet_survey";
	public static final Object MARKET = "market";
	public static final Object ENCOUNTER = "encounter";
	public static final Object CUSTOM = "custom";
	public static final Object CAMPAIGN_SYSTEM = "campaign_system";
	public static final Object CAMPAIGN_HYPERSPACE = "campaign_hyperspace";
	
	public String getMusicSetIdForTitle() {
		return "music_title";
	}
	
	public String getMusicSetIdForCombat(CombatEngine engine) {
		return "music_combat";
	}
	
	/** The set for a campaign state, e.g. MARKET gives "music_market"; null for a state without music. */
	public String getMusicSetIdForCampaignStateToken(Object token, Object param) {
		if (token == MARKET) return "music_market";
		if (token == ENCOUNTER) return "music_encounter";
		if (token == PLANET_SURVEY) return "music_survey";
		if (token == CAMPAIGN_SYSTEM) return "music_campaign";
		if (token == CAMPAIGN_HYPERSPACE) return "music_campaign_hyperspace";
		return null;
	}
}
