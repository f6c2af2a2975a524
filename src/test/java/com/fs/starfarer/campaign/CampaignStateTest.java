package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.util.input.EventList;

import org.junit.Test;

public class CampaignStateTest {

	@Test
	public void buildsTheSectorAndJumpsWhenThePlayerReachesAJumpPoint() throws Exception {
		CampaignTestData.newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		engine.setInNewGameAdvance(false);
		assertEquals(2, engine.getStarSystems().size());
		CampaignFleet player = engine.getPlayerFleet();
		assertSame(engine.getStarSystem("Corvus"), player.getContainingLocation());
		assertSame(engine.getCurrentLocation(), player.getContainingLocation());
		assertTrue(engine.getFaction("pirates").isAtBest(engine.getPlayerFaction(), RepLevel.HOSTILE));

		engine.setListener(new CampaignState());
		JumpPoint point = (JumpPoint) engine.getEntityById("corvus_jump_point");
		player.setLocation(point.getLocation().x, point.getLocation().y);
		player.setInteractionTarget(point);
		for (int i = 0; i < 100 && player.getContainingLocation() != engine.getHyperspace(); i++) {
			engine.advance(0.1f, new EventList());
		}
		assertSame(engine.getHyperspace(), engine.getCurrentLocation());
		assertSame(engine.getHyperspace(), player.getContainingLocation());
	}
}
