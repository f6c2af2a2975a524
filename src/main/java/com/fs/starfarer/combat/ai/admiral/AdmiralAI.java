/*
 * Does all its work through the task manager from getTaskManager(false), and only on interval
 * passes; between them it does nothing. The escape branch returns before any objective work is
 * done. Tasks are removed before new ones are created, so an objective that changed hands gets a
 * task of the right type in the same pass.
 */
package com.fs.starfarer.combat.ai.admiral;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.util.IntervalTracker;

import java.util.ArrayList;

/**
 * Commands one side when the player does not: every couple of seconds it sets a task for each
 * objective (capture what others hold, defend what it holds), drops tasks whose objective has
 * changed hands, sends a fleet that is willing, or stronger than its enemy, on a full assault, and
 * pulls an escaping fleet out.
 */
public class AdmiralAI {

	/**
	 * The weight a task asks for before enemies are seen near its objective.
	 */
	public static final float MIN_TASK_WEIGHT = 1f;

	private CombatFleetManager fleetManager;
	private boolean commanding;
	/**
	 * Sets how often the fleet decisions are made.
	 */
	private IntervalTracker interval = new IntervalTracker(2f, 3f);

	/**
	 * commanding: false for the player's side, whose ships the player orders.
	 */
	public AdmiralAI(CombatFleetManager fleetManager, boolean commanding) {
		this.fleetManager = fleetManager;
		this.commanding = commanding;
	}

	public void advance(float amount) {
		if (!commanding) return;
		interval.advance(amount);
		if (!interval.intervalElapsed()) return;

		CombatTaskManager taskManager = fleetManager.getTaskManager(false);
		if (fleetManager.getGoal() == FleetGoal.ESCAPE) {
			// Works on a copy, so the loop is not disturbed if a retreat order changes the
			// deployed list.
			for (FleetUnit unit : new ArrayList<FleetUnit>(fleetManager.getDeployed())) {
				// Units already retreating are skipped, so their orders are not issued again on
				// every pass.
				if (taskManager.getOrdersForFleetMember(unit).getOrderType() != CombatOrders.OrderType.RETREAT) {
					taskManager.orderRetreat(unit, false, true);
				}
			}
			return;
		}
		CombatEngine engine = CombatEngine.getInstance();
		CombatFleetManager enemy = engine.getEnemyFleetManager(fleetManager.getOwner());
		// With no enemy fleet manager, stronger is false and only willingness can set full
		// assault.
		boolean stronger = enemy != null && engine.getFleetStrength(fleetManager.getOwner()) > engine.getFleetStrength(enemy.getOwner());
		taskManager.setFullAssault(fleetManager.isAIWillingToEngage() || stronger);

		// Works on a copy because removeTask changes the task list during the loop.
		for (CombatTask task : new ArrayList<CombatTask>(taskManager.getAllTasks())) {
			if (!(task.getTarget() instanceof BattleObjective)) continue;
			boolean held = task.getTarget().getOwner() == fleetManager.getOwner();
			// Example: a DEFEND task whose objective the enemy now holds gives held false and
			// DEFEND true, so it is removed; a CAPTURE task on an objective this side now holds is
			// removed the same way.
			if (held != (task.getType() == CombatTaskType.DEFEND)) taskManager.removeTask(task);
		}
		for (BattleObjective objective : CombatEngine.getInstance().getObjects().getList(BattleObjective.class)) {
			// After removal every remaining task matches its objective's owner, so any objective
			// that still has a task is left alone.
			if (taskManager.getTaskForTarget(objective) != null) continue;
			// Any objective not owned by this side, neutral or enemy, gets CAPTURE.
			CombatTaskType type = objective.getOwner() == fleetManager.getOwner() ? CombatTaskType.DEFEND : CombatTaskType.CAPTURE;
			taskManager.createTask(type, objective, MIN_TASK_WEIGHT);
		}
	}
}
