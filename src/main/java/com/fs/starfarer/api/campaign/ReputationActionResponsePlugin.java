/*
 * Answers a reputation action by the player, aimed either at a faction by id or at one person,
 * with a ReputationAdjustmentResult.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

public interface ReputationActionResponsePlugin {

	public static class ReputationAdjustmentResult {
		/**
		 * Final, so the result cannot be changed after it is built.
		 */
		public final float delta;
		public ReputationAdjustmentResult(float delta) {
			this.delta = delta;
		}
	}

	ReputationAdjustmentResult handlePlayerReputationAction(Object action, String factionId);
	ReputationAdjustmentResult handlePlayerReputationAction(Object action, PersonAPI person);
}
