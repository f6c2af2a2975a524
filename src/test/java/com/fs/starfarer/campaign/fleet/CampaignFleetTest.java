package com.fs.starfarer.campaign.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.autoresolve.AutoresolveUnit;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;

public class CampaignFleetTest {

	private CampaignEngine engine;
	private StarSystem system;

	@Before
	public void setUp() throws Exception {
		engine = CampaignTestData.newSector();
		system = (StarSystem) engine.createStarSystem("Foo");
		system.initStar("foo", "star_yellow", 500f, 0f, 0f, 300f);
		engine.setCurrentLocation(system);
		CampaignTestData.addPlayerFleet(engine, system);
	}

	private CampaignFleet fleet(String faction, String... variants) {
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet(faction, faction, false);
		for (String v : variants) fleet.addFleetMember(new FleetMember(0, v, FleetMemberType.SHIP));
		fleet.setAI(null);
		return fleet;
	}

	@Test
	public void fleetJumpsThroughAJumpPointToHyperspace() {
		JumpPoint inSystem = (JumpPoint) engine.createJumpPoint("foo_jp", "Foo Jump-point");
		inSystem.setCircularOrbit(system.getStar(), 0f, 2000f, 100f);
		system.addEntity(inSystem);
		system.autogenerateHyperspaceJumpPoints(false, false);
		CampaignFleet fleet = fleet("pirates", "kestrel_Standard");
		system.spawnFleet(inSystem, 0f, 0f, fleet);
		JumpPointAPI.JumpDestination dest = inSystem.getDestinations().get(0);
		engine.doHyperspaceTransition(fleet, inSystem, dest);
		for (int i = 0; i < 100 && fleet.getContainingLocation() != engine.getHyperspace(); i++) engine.advance(0.1f, new EventList());
		assertSame(engine.getHyperspace(), fleet.getContainingLocation());
		assertFalse(system.getFleets().contains(fleet));
		float dist = Utils.getDistance(fleet.getLocation(), dest.getDestination().getLocation());
		assertTrue(dist >= dest.getMinDistFromToken() && dist <= dest.getMaxDistFromToken() + 1f);
	}

	@Test
	public void battleOfHostileFleetsIsSettledAndTheLoserLosesShips() {
		engine.getFactionManager().getRelation("pirates", "hegemony").setValue(-1f);
		CampaignFleet pirates = fleet("pirates", "kestrel_Standard");
		CampaignFleet patrol = fleet("hegemony", "bastion_Standard", "kestrel_Standard", "kestrel_Standard");
		system.spawnFleet(null, 3000f, 0f, pirates);
		system.spawnFleet(null, 3050f, 0f, patrol);
		Battle battle = (Battle) engine.createBattle(pirates, patrol);
		assertTrue(battle.canJoin(fleet("hegemony", "kestrel_Standard")));
		assertFalse(battle.canJoin(fleet("neutral", "kestrel_Standard")));
		for (int i = 0; i < 15; i++) engine.advance(1f, new EventList());
		assertTrue(battle.isDone());
		assertEquals(null, pirates.getBattle());
		assertTrue(pirates.getFleetData().getMembers().isEmpty() || pirates.getMembers().get(0).getStatus().getHullFraction() < 1f);
	}

	@Test
	public void autoresolveNeverRaisesAHull() {
		FleetMember member = new FleetMember(0, "kestrel_Standard", FleetMemberType.SHIP);
		member.getStatus().setHullFraction(0.5f);
		AutoresolveUnit unit = new AutoresolveUnit(member);
		unit.setHealth(unit.getMaxHealth() * 0.9f);
		member.getStatus().updateFromAutoresolveData(unit);
		assertEquals(0.5f, member.getStatus().getHullFraction(), 1e-4f);
	}
}
