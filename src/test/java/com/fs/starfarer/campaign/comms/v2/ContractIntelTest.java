package com.fs.starfarer.campaign.comms.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.econ.EconomyLoader;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.util.input.EventList;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ContractIntelTest {

	@Test
	public void aPostedMissionReachesThePlayerAtItsMarketAsAMessage() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		EconomyLoader.loadEconomy(CampaignState.ECONOMY_FILE, true, true, null);
		CampaignState.postIntel(engine, LoadingUtils.loadJson(CampaignState.SECTOR_FILE));
		ContractIntel mission = (ContractIntel) engine.getMissionBoard().getMissions().get(0).getMission();
		Set<SectorEntityToken> at = engine.getMissionBoard().getDataForMission(mission).getAvailableAt();
		assertEquals(new HashSet<SectorEntityToken>(mission.getMapLocation(null).getMarket().getConnectedEntities()), at);

		CampaignFleet player = engine.getPlayerFleet();
		player.setLocation(50000f, 50000f);
		engine.advance(0.1f, new EventList());
		assertFalse(engine.getIntelManager().hasIntel(mission));

		SectorEntityToken entity = at.iterator().next();
		((BaseLocation) player.getContainingLocation()).removeEntity(player);
		((BaseLocation) entity.getContainingLocation()).addEntity(player);
		engine.setCurrentLocation(entity.getContainingLocation());
		player.setLocation(entity.getLocation().x, entity.getLocation().y);
		engine.advance(0.1f, new EventList());
		assertTrue(engine.getIntelManager().hasIntel(mission));
		boolean shown = false;
		for (GridCellView view : ui.getMessageList().getChildrenCopy()) {
			shown |= ((CommMessage) view).getIntel() == mission;
		}
		assertTrue(shown);

		engine.getMissionBoard().removeMission(mission, true);
		assertFalse(engine.getIntelManager().hasIntel(mission));
	}
}
