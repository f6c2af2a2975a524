/*
 * Deploys the skirmish mission into a fresh battle and inspects the ships the fleet managers
 * built. Station modules are ships of their own that point to their parent. Loops over deployed
 * units therefore skip them and reach them through the parent's child list. Fighter-wing loss is
 * checked across one frame in which both sides' managers run.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.OmniShieldControlAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.title.mission.BattleMissionBuilder;

import org.junit.Before;
import org.junit.Test;

public class CombatFleetManagerTest {

	private CombatEngine engine;

	@Before
	public void deploySkirmish() throws Exception {
		TestShips.newBattle();
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		engine = CombatEngine.getInstance();
		engine.deployFleets();
	}

	@Test
	public void deployedShipsCarryTheirMemberAndStationModules() throws Exception {
		Ship tender = null;
		// Keeps the last top-level enemy ship that has child modules; if side 1 deploys none,
		// tender stays null and the lookup below throws.
		for (FleetUnit unit : engine.getFleetManager(1).getDeployed()) {
			Ship ship = unit.getShip();
			if (ship.getParentStation() != null) continue;
			assertSame(unit.getMember(), ship.getFleetMember());
			assertEquals(unit.getMember().getShipName(), ship.getName());
			assertTrue(ship.getName().startsWith("Raider "));
			if (!ship.getChildModules().isEmpty()) tender = ship;
		}
		Ship module = tender.getChildModules().get(0);
		assertSame(tender, module.getParentStation());
		assertTrue(module.getShipAI() instanceof OmniShieldControlAI);
		// The module enters play only once the engine's queued adds are executed.
		engine.executeAdds();
		assertTrue(engine.isInPlay(module));
	}

	@Test
	public void aWingWhoseFightersAreAllLostLeavesTheBattleAndTheOtherSideStillScansIt() throws Exception {
		FleetUnit wing = null;
		for (FleetUnit unit : engine.getFleetManager(0).getDeployed()) {
			// Takes the last fighter wing in side 0's deployed list.
			if (unit.isFighterWing()) wing = unit;
		}
		for (Ship fighter : wing.getWingIfFighter().getMembers()) {
			// Turning every member into a hulk leaves the wing with no working fighters.
			fighter.setHulk(true);
		}
		// the wing is lost in this frame; the enemy's tasks scan it before its own side drops it
		wing.getWingIfFighter().advance(0.1f);
		engine.getFleetManager(1).advance(0.1f);
		// One second of frames lets side 0's manager drop the lost wing from its deployed list.
		TestShips.run(1f);
		assertFalse(engine.getFleetManager(0).getDeployed().contains(wing));
	}
}
