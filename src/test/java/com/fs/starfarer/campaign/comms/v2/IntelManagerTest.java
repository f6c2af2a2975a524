/*
 * Builds the shipped sector and checks how IntelManager moves queued intel into the player's
 * intel. While the player is in comm relay range, everything queued is added on the next frame.
 * Out of range, only intel flagged to force its addition goes through.
 */
package com.fs.starfarer.campaign.comms.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;

public class IntelManagerTest {

	private CampaignEngine engine;
	private IntelManager intel;

	@Before
	public void setUp() throws Exception {
		CampaignTestData.newSector();
		engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		engine.setInNewGameAdvance(false);
		intel = engine.getIntelManager();
	}

	@Test
	public void queuedIntelBecomesVisibleInRelayRange() {
		BaseIntelPlugin[] items = new BaseIntelPlugin[6];
		for (int i = 0; i < items.length; i++) {
			// Empty anonymous subclasses give six distinct items.
			items[i] = new BaseIntelPlugin() {};
			intel.queueIntel(items[i]);
		}
		assertTrue(intel.isPlayerInRangeOfCommRelay());
		// One frame in range empties the queue into intel and stamps each item with the time the
		// player saw it.
		engine.advance(0.1f, new EventList());
		assertEquals(6, intel.getIntel().size());
		assertTrue(intel.getCommQueue().isEmpty());
		assertNotNull(items[5].getPlayerVisibleTimestamp());
	}

	@Test
	public void outOfRangeIntelWaitsUnlessForced() {
		// Marking the Corvus relay non-functional takes the player out of relay range.
		engine.getEntityById("corvus_relay").getMemoryWithoutUpdate().set("$objectiveNonFunctional", true);
		BaseIntelPlugin waiting = new BaseIntelPlugin() {};
		BaseIntelPlugin forced = new BaseIntelPlugin() {};
		// Forced intel is added on the next frame even out of range, while the other item stays
		// queued.
		forced.setForceAddNextFrame(true);
		intel.queueIntel(waiting);
		intel.queueIntel(forced);
		engine.advance(0.1f, new EventList());
		assertEquals(1, intel.getIntel().size());
		assertTrue(intel.hasIntel(forced));
		assertTrue(intel.hasIntelQueued(waiting));
	}
}
