/*
 * Plays a looping chatter sound while the player's fleet is inside this ring, louder the nearer it
 * is to the entity's centre. Nothing plays when there is no player fleet, when it is in another
 * location or when it is outside the ring.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.campaign.CampaignEngine;

/**
 * The radio traffic about a populated place: while the player's fleet is within it, the chatter
 * sound plays, louder toward the centre.
 */
public class RadioChatterTerrainPlugin extends BaseRingTerrain {

	public static class RadioChatterParams extends RingParams {
		public RadioChatterParams(float bandWidthInEngine, float middleRadius, SectorEntityToken relatedEntity) {
			super(bandWidthInEngine, middleRadius, relatedEntity, null);
		}
	}

	@Override
	public void advance(float amount) {
		CampaignFleetAPI player = CampaignEngine.getInstance().getPlayerFleet();
		// The location check comes first, so a fleet in another system is never tested against
		// this ring's coordinates.
		if (player == null || player.getContainingLocation() != entity.getContainingLocation()) return;
		if (!containsPoint(player.getLocation(), 0f)) return;
		float dist = com.fs.starfarer.prototype.Utils.getDistance(player.getLocation(), entity.getLocation());
		// Volume falls linearly with distance: a render range of 1000 and a distance of 250 give
		// 0.75. Past the render range the value goes negative, and the max below clamps it to 0.
		float volume = 1f - dist / getRenderRange();
		EffectSpawner.playLoop("radio_chatter", this, 1f, Math.max(0f, volume), entity.getLocation(), entity.getVelocity());
	}
}
