/*
 * Tests accidents against a player fleet of one bastion. CargoOverloadAccident's severity grows
 * with how far supplies exceed capacity, and its outcome takes cargo or damages a ship.
 * AccidentOutcome merges like cargo stacks and caps its item list, and crew loss is limited to the
 * crew aboard. Daily supply use drains the hold without going below empty. setUp gives each test a
 * fresh sector and fleet.
 */
package com.fs.starfarer.campaign.accidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class AccidentTest {

	private CampaignFleet fleet;
	private CargoData cargo;

	@Before
	public void setUp() throws Exception {
		CampaignEngine engine = CampaignTestData.newSector();
		fleet = (CampaignFleet) engine.createEmptyFleet("player", "Player", true);
		fleet.addFleetMember(new FleetMember(0, "bastion_Standard", FleetMemberType.SHIP));
		cargo = fleet.getCargo();
	}

	@Test
	public void cargoOverloadTakesCargoAndReportsIt() {
		float capacity = cargo.getMaxCapacity();
		// Random(1) fixes the accident's rolls so the outcome is repeatable.
		CargoOverloadAccident accident = new CargoOverloadAccident(fleet.getFleetData(), cargo, new Random(1));
		AccidentContext context = new AccidentContext();
		// With empty cargo nothing is overloaded: severity is NONE and no accident is created.
		assertEquals(Severity.NONE, accident.assessSeverity(context));
		assertNull(accident.createAccident(context));
		// Supplies at 1.8 times capacity rate as MAJOR; the accident then removes some supplies
		// and lists the loss.
		cargo.addSupplies(capacity * 1.8f);
		assertEquals(Severity.MAJOR, accident.assessSeverity(context));
		AccidentOutcome outcome = accident.createAccident(context);
		assertTrue(cargo.getSupplies() < capacity * 1.8f);
		assertTrue(outcome.describeOutcome().startsWith("Major accident: "));
		assertTrue(outcome.describeItems().contains("a loss of supplies"));
	}

	@Test
	public void aCriticalOverloadDamagesAShipInGoodRepair() {
		FleetMember ship = fleet.getFleetData().getMembers().get(0);
		assertTrue(ship.getCR() > 0);
		// At 2.5 times capacity the severity is CRITICAL, and the accident damages the one ship,
		// whose CR was positive beforehand.
		cargo.addSupplies(cargo.getMaxCapacity() * 2.5f);
		AccidentContext context = new AccidentContext();
		CargoOverloadAccident accident = new CargoOverloadAccident(fleet.getFleetData(), cargo, new Random(1));
		assertEquals(Severity.CRITICAL, accident.assessSeverity(context));
		accident.createAccident(context);
		assertTrue(ship.getStatus().getHullFraction() < 1f);
	}

	@Test
	public void reportMergesLikeStacksAndKeepsFourItems() {
		AccidentOutcome outcome = new AccidentOutcome(Severity.MAJOR, "It resulted in", "s", "a");
		outcome.addItem(new CargoStack("a loss of fuel", "lost fuel", 75, CargoItemType.RESOURCES, "fuel"));
		outcome.addItem(new CargoStack("a loss of crew", "lost crew", 12, CargoItemType.RESOURCES, "crew"));
		// This has the same description and commodity as the first fuel stack, so it is merged
		// into it: 75 + 10 = 85, and the list keeps two items.
		outcome.addItem(new CargoStack("a loss of fuel", "lost fuel", 10, CargoItemType.RESOURCES, "fuel"));
		// Items are joined with "and" after the lead text and end with a period.
		assertEquals("It resulted in a loss of fuel and a loss of crew.", outcome.describeItems());
		assertEquals(85, ((CargoStack) outcome.getItems().get(0)).getQuantity());
		// Four more distinct stacks make six offered, but the list holds four.
		for (int i = 0; i < 4; i++) outcome.addItem(new CargoStack("x" + i, "x" + i, 1, CargoItemType.WEAPONS, "w" + i));
		assertEquals(4, outcome.getItems().size());
	}

	@Test
	public void crewLossIsCappedByTheCrewAboard() {
		cargo.addCrew(3);
		AccidentOutcome outcome = new AccidentOutcome(Severity.MINOR, "", "", "");
		// The anonymous subclass calls loseMarinesAndCrew from its instance initializer.
		new CargoOverloadAccident(fleet.getFleetData(), cargo, new Random(0)) {
			{
				// Asks for 20 crew with only 3 aboard.
				loseMarinesAndCrew(outcome, 20);
			}
		};
		assertEquals(0, cargo.getCrew());
		// The recorded loss is 3, the crew actually removed, not the 20 asked for.
		assertEquals(3, ((CargoStack) outcome.getItems().get(0)).getQuantity());
	}

	@Test
	public void theFleetEatsItsSuppliesDayByDayUntilTheHoldIsEmpty() {
		float perDay = fleet.getFleetData().getSupplyCostPerDay();
		// Exactly one day's supplies.
		cargo.addSupplies(perDay);
		fleet.advanceLogistics(0.5f);
		// Half a day uses half, so perDay / 2 remains.
		assertEquals(perDay / 2f, cargo.getSupplies(), 1e-4f);
		// Two more days would need 2 * perDay, but only half a day's worth remains, so supplies
		// stop at 0.
		fleet.advanceLogistics(2f);
		assertEquals(0f, cargo.getSupplies(), 0f);
	}
}
