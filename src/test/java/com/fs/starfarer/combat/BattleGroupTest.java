package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.BattleOrder.Type;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;

import org.junit.Before;
import org.junit.Test;

public class BattleGroupTest {

	private CombatEngine engine;
	private CombatFleetManager player;

	@Before
	public void startSkirmish() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		engine = CombatEngine.getInstance();
		engine.deployFleets();
		player = engine.getFleetManager(0);
	}

	@Test
	public void deployedUnitsEngageAtTheCostOfCommandPoints() {
		// three units, three command points: each unit's own group got an ENGAGE order
		assertEquals(0, player.getOrderManager().getOrderCount());
		for (FleetUnit unit : player.getDeployed()) {
			BattleGroup group = engine.getBattleGroup(unit.getShip());
			assertTrue(group.isSideless());
			assertTrue(group.isCurrentOrderType(Type.ENGAGE));
		}
		BattleGroup group = engine.getBattleGroup(engine.getPlayerShip());
		// nothing is queued after ENGAGE, and with no points left nothing is queued at all
		group.issueOrder(new BattleOrder(group, Type.MOVE, engine.getPlayerShip().getLocation()));
		assertEquals(1, group.getOrders().size());
		group.clearOrders();
		group.issueOrder(new BattleOrder(group, Type.MOVE, engine.getPlayerShip().getLocation()));
		assertEquals(0, group.getOrders().size());
		// a point comes back after ten seconds
		player.getOrderManager().advance(10f);
		BattleObjective buoy = engine.getObjects().getList(BattleObjective.class).get(0);
		group.issueOrder(new BattleOrder(group, Type.CAPTURE, buoy));
		assertEquals("Capture " + buoy.getDisplayName(), group.getCurrentOrder().getDescription());
	}
}
