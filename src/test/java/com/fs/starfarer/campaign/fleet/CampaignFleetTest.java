/*
 * Checks fleet movement, hyperspace jumps, fuel use, battles and autoresolve damage in a small
 * sector that is rebuilt before every test. setUp creates the sector, adds one star system with a
 * star, makes that system the current location and adds the player fleet. The fleet helper then
 * builds the fleets each test uses. Each test moves time forward by calling engine.advance in
 * fixed steps with a fresh EventList, then checks positions, cargo or battle state.
 */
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
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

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

	/**
	 * Builds an empty fleet that uses the faction id for both of its first two arguments and adds
	 * one ship per variant id. Its AI is set to null, so only the orders the test gives act on it.
	 */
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
		// The hyperspace side of the jump point is generated here; the test relies on this to give
		// the jump point at least one destination before it reads index 0.
		system.autogenerateHyperspaceJumpPoints(false, false);
		CampaignFleet fleet = fleet("pirates", "kestrel_Standard");
		system.spawnFleet(inSystem, 0f, 0f, fleet);
		JumpPointAPI.JumpDestination dest = inSystem.getDestinations().get(0);
		// A distant move order is given before the jump. The final ring check only holds if the
		// fleet ends up near the exit point and not travelling toward this order.
		fleet.setMoveDestination(20000f, 20000f);
		engine.doHyperspaceTransition(fleet, inSystem, dest);
		// The loop stops as soon as the fleet is in hyperspace and runs at most 100 steps of 0.1,
		// so a jump that never completes fails the next assertion instead of hanging the test.
		for (int i = 0; i < 100 && fleet.getContainingLocation() != engine.getHyperspace(); i++) engine.advance(0.1f, new EventList());
		assertSame(engine.getHyperspace(), fleet.getContainingLocation());
		assertFalse(system.getFleets().contains(fleet));
		// The further steps run with hyperspace as the current location, the location the fleet
		// now occupies.
		engine.setCurrentLocation(engine.getHyperspace());
		for (int i = 0; i < 100; i++) engine.advance(0.1f, new EventList());
		float dist = Utils.getDistance(fleet.getLocation(), dest.getDestination().getLocation());
		// The fleet must settle in a ring around the exit token, with 50 units of slack on both
		// sides; with a minimum of 200 and a maximum of 400, any distance from 150 to 450 passes.
		assertTrue(dist >= dest.getMinDistFromToken() - 50f && dist <= dest.getMaxDistFromToken() + 50f);
	}

	@Test
	public void aFleetCatchesTheMovingTargetItFollows() {
		CampaignFleet prey = fleet("pirates", "bastion_Standard");
		CampaignFleet hunter = fleet("hegemony", "kestrel_Standard");
		// The two fleets start 500 units apart on the x axis, and the prey then heads up the y
		// axis, away from the hunter.
		system.spawnFleet(null, 3000f, 0f, prey);
		system.spawnFleet(null, 2500f, 0f, hunter);
		prey.setMoveDestination(3000f, 10000f);
		// With its AI cleared, the hunter's only order is this interaction target, so any pursuit
		// of the moving prey must come from the fleet's own movement.
		hunter.setInteractionTarget(prey);
		for (int i = 0; i < 300; i++) engine.advance(0.1f, new EventList());
		// After 300 steps of 0.1, the two fleets must be closer than the sum of their selection
		// sizes, meaning their selection circles overlap.
		assertTrue(Utils.getDistance(prey.getLocation(), hunter.getLocation()) < hunter.getSelectionSize() + prey.getSelectionSize());
	}

	@Test
	public void fuelBurnsByTheLightYearsTravelledInHyperspaceOnly() {
		CampaignFleet fleet = fleet("pirates", "bastion_Standard", "kestrel_Standard");
		fleet.getCargo().addFuel(100f);
		system.spawnFleet(null, 3000f, 0f, fleet);
		fleet.setMoveDestination(3000f, 50000f);
		// While the fleet travels inside the star system, its fuel must stay at exactly 100, with
		// zero tolerance.
		for (int i = 0; i < 50; i++) engine.advance(0.1f, new EventList());
		assertEquals(100f, fleet.getCargo().getFuel(), 0f);

		// The fleet is moved into hyperspace directly rather than by a jump, and it keeps the same
		// move order, so the only thing that differs between the two phases is the containing
		// location.
		system.removeEntity(fleet);
		engine.getHyperspace().addEntity(fleet);
		Vector2f start = new Vector2f(fleet.getLocation());
		for (int i = 0; i < 50; i++) engine.advance(0.1f, new EventList());
		// Light years are the straight-line distance divided by the units per light year. The
		// assertion expects 3 fuel per light year for this two-ship fleet, so 2 light years leaves
		// 94.
		float ly = Utils.getDistance(start, fleet.getLocation()) / StarfarerSettings.getUnitsPerLightYear();
		assertEquals(100f - 3f * ly, fleet.getCargo().getFuel(), 0.05f);
	}

	@Test
	public void battleOfHostileFleetsIsSettledAndTheLoserLosesShips() {
		// Setting the relation to -1 makes the two factions' fleets fight in this test.
		engine.getFactionManager().getRelation("pirates", "hegemony").setValue(-1f);
		CampaignFleet pirates = fleet("pirates", "kestrel_Standard");
		CampaignFleet patrol = fleet("hegemony", "bastion_Standard", "kestrel_Standard", "kestrel_Standard");
		system.spawnFleet(null, 3000f, 0f, pirates);
		system.spawnFleet(null, 3050f, 0f, patrol);
		Battle battle = (Battle) engine.createBattle(pirates, patrol);
		// The fleets tested for joining are created but never spawned. One of the patrol's faction
		// may join, and a neutral one may not.
		assertTrue(battle.canJoin(fleet("hegemony", "kestrel_Standard")));
		assertFalse(battle.canJoin(fleet("neutral", "kestrel_Standard")));
		for (int i = 0; i < 15; i++) engine.advance(1f, new EventList());
		assertTrue(battle.isDone());
		// Once the battle is done, it is no longer attached to the losing fleet.
		assertEquals(null, pirates.getBattle());
		// The loser has either lost every ship or still has a first ship whose hull is below full.
		assertTrue(pirates.getFleetData().getMembers().isEmpty() || pirates.getMembers().get(0).getStatus().getHullFraction() < 1f);
	}

	@Test
	public void autoresolveNeverRaisesAHull() {
		FleetMember member = new FleetMember(0, "kestrel_Standard", FleetMemberType.SHIP);
		// The hull starts at half while the autoresolve unit is left at 90% health. Copying health
		// over would raise the hull, so the update must keep 0.5.
		member.getStatus().setHullFraction(0.5f);
		AutoresolveUnit unit = new AutoresolveUnit(member);
		unit.setHealth(unit.getMaxHealth() * 0.9f);
		member.getStatus().updateFromAutoresolveData(unit);
		assertEquals(0.5f, member.getStatus().getHullFraction(), 1e-4f);
	}
}
