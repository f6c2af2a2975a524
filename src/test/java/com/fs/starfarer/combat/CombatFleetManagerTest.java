package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.OmniShieldControlAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.title.mission.BattleMissionBuilder;

import org.junit.Test;

public class CombatFleetManagerTest {

	@Test
	public void deployedShipsCarryTheirMemberAndStationModules() throws Exception {
		TestShips.newBattle();
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		CombatEngine engine = CombatEngine.getInstance();
		engine.deployFleets();
		Ship tender = null;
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
		engine.executeAdds();
		assertTrue(engine.isInPlay(module));
	}
}
