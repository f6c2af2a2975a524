/*
 * Loads the skirmish mission into the combat engine and checks how the side at fleet index 1 gets
 * tasks. Its admiral creates CAPTURE tasks for the objectives and units take them as orders. A
 * retreat order pulls a unit off its task, and creating tasks is limited by command points. Before
 * each test startSkirmish builds the mission from scratch, and run advances the engine in fixed
 * steps so the AI has time to act before the checks.
 */
package com.fs.starfarer.combat.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.CombatMain;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.tasks.CombatOrders.OrderType;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;

public class CombatTaskManagerTest {

	/**
	 * The engine singleton of the loaded mission, with the raiders' fleet manager and task manager
	 * taken from it; all three are set again before every test.
	 */
	private CombatEngine engine;
	private CombatFleetManager raiders;
	private CombatTaskManager tasks;

	/**
	 * The order matters: settings and specs load first, then the mission is built, and fleets are
	 * deployed before the raiders' task manager is read, so the tests see units already on the
	 * field.
	 */
	@Before
	public void startSkirmish() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		engine = CombatEngine.getInstance();
		engine.deployFleets();
		raiders = engine.getFleetManager(1);
		tasks = raiders.getTaskManager(false);
	}

	/**
	 * Advances the engine in 0.1 s ticks, each with an empty event list, until the summed time
	 * reaches the argument; because the floats add up with rounding, run(4f) takes about 40 ticks
	 * and may take one more.
	 */
	private void run(float seconds) {
		for (float t = 0; t < seconds; t += 0.1f) engine.advance(0.1f, new EventList());
	}

	@Test
	public void admiralSetsCaptureTasksAndFrigatesTakeThem() {
		run(4f);
		// After about four seconds exactly two tasks are expected, and every objective on the map
		// must have a CAPTURE task aimed at it.
		assertEquals(2, tasks.getAllTasks().size());
		for (BattleObjective objective : engine.getObjects().getList(BattleObjective.class)) {
			assertEquals(CombatTaskType.CAPTURE, tasks.getTaskForTarget(objective).getType());
		}
		// Counts units whose orders carry out a task; each such unit must also be in that task's
		// assigned list, so orders and assignments agree.
		int capturing = 0;
		for (FleetUnit unit : raiders.getDeployed()) {
			CombatOrders orders = tasks.getOrdersForFleetMember(unit);
			if (orders.getOrderType() == OrderType.CARRY_OUT_COMBAT_TASK) {
				capturing++;
				assertTrue(orders.getTask().getAssigned().contains(unit));
			}
		}
		assertTrue(capturing > 0);
		// a full assault: units left without a task search and destroy
		assertTrue(tasks.isFullAssault());
		// the player's side, which the player commands, gets no tasks from its admiral
		assertTrue(engine.getFleetManager(0).getTaskManager(false).getAllTasks().isEmpty());
	}

	@Test
	public void retreatingUnitsLeaveTheirTask() {
		run(4f);
		// The retreat is ordered on the first deployed unit, and the following 1.5 s run gives the
		// manager time to act on it. The unit's orders must then be RETREAT, no task may still
		// list it, and its ship must report retreating.
		FleetUnit unit = raiders.getDeployed().get(0);
		tasks.orderRetreat(unit, false, true);
		run(1.5f);
		assertEquals(OrderType.RETREAT, tasks.getOrdersForFleetMember(unit).getOrderType());
		for (CombatTask task : tasks.getAllTasks()) assertFalse(task.getAssigned().contains(unit));
		assertTrue(unit.getShip().isRetreating());
	}

	@Test
	public void tasksCostCommandPoints() {
		// This uses the player's manager at index 0, which has no admiral tasks of its own, so
		// only these DEFEND tasks spend points. BASE_COMMAND_POINTS tasks use up the pool and the
		// next createTask returns null. A flat +1 on the command point stat then allows exactly
		// one more.
		CombatTaskManager player = engine.getFleetManager(0).getTaskManager(false);
		BattleObjective objective = engine.getObjects().getList(BattleObjective.class).get(0);
		for (int i = 0; i < CombatTaskManager.BASE_COMMAND_POINTS; i++) {
			player.createTask(CombatTaskType.DEFEND, objective, 1f);
		}
		assertNull(player.createTask(CombatTaskType.DEFEND, objective, 1f));
		player.getCommandPointsStat().modifyFlat("test", 1);
		assertEquals(CombatTaskType.DEFEND, player.createTask(CombatTaskType.DEFEND, objective, 1f).getType());
	}
}
