/*
 * Holds one unit's order. Only the task constructor fills the task and its suitability, so both
 * are null for retreat, search and destroy, or no orders.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.tasks.scoring.TaskSuitability;

/**
 * What one fleet unit has been told to do: carry out a task, search and destroy, retreat, or
 * nothing in particular.
 */
public class CombatOrders {

	public enum OrderType {
		CARRY_OUT_COMBAT_TASK,
		SEARCH_AND_DESTROY,
		RETREAT,
		NO_ORDERS,
	}

	private OrderType orderType;
	private CombatTask task;
	private TaskSuitability taskProfile;
	private BattleOrder objective;

	public CombatOrders(OrderType orderType) {
		this.orderType = orderType;
	}

	public CombatOrders(CombatTask task, TaskSuitability taskProfile) {
		this.orderType = OrderType.CARRY_OUT_COMBAT_TASK;
		this.task = task;
		this.taskProfile = taskProfile;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public OrderType getType() {
		return getOrderType();
	}

	/**
	 * The task being carried out, null unless the order type is CARRY_OUT_COMBAT_TASK.
	 */
	public CombatTask getTask() {
		return task;
	}

	/**
	 * How well the unit suits the task it was given.
	 */
	public TaskSuitability getTaskProfile() {
		return taskProfile;
	}

	/**
	 * The battle-group order behind these orders, when the unit's group was given one.
	 */
	public BattleOrder getObjective() {
		return objective;
	}

	/**
	 * Set by the task manager when a battle-group order places the unit; a non-null objective
	 * keeps the unit out of the periodic task assignment.
	 */
	public void setObjective(BattleOrder objective) {
		this.objective = objective;
	}
}
