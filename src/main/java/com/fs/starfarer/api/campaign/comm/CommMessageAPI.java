/*
 * Declares, as MessageClickAction constants, the screens a clicked message can lead to.
 */
package com.fs.starfarer.api.campaign.comm;

public interface CommMessageAPI {

	public static enum MessageClickAction {
		FLEET_TAB,
		REFIT_TAB,
		INTEL_TAB,
		CHARACTER_TAB,
		INCOME_TAB,
		COLONY_INFO,
		INTERACTION_DIALOG,
	}
}
