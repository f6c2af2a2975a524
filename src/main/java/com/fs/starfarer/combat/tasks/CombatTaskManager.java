/*
 * Keeps one side's task list and unit orders, and runs the assignment on a one-second interval.
 * Tasks come from createTask(), capped by command points. Orders come from the periodic greedy
 * assignment, from retreat orders and from battle-group orders, and the assignment leaves the last
 * two alone. Units with no stored order get a fresh default order on each query.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatOrders.OrderType;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTask.DisplayableTask;
import com.fs.starfarer.combat.tasks.scoring.FleetTaskAssigner;
import com.fs.starfarer.combat.tasks.scoring.MemberTaskProfile;
import com.fs.starfarer.combat.tasks.scoring.TaskScorer;
import com.fs.starfarer.combat.tasks.scoring.TaskSuitability;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One side's tasks and the orders of its deployed units. Once a second, the required weights are
 * brought up to date, tasks whose target left the battle are dropped, and each unit not told to
 * retreat, nor following its battle group's order, is given the incomplete task it is most
 * valuable for, best match first.
 */
public class CombatTaskManager {

	/**
	 * Command points before bonuses: how many tasks a side can keep at once.
	 */
	public static final float BASE_COMMAND_POINTS = 3;

	private CombatFleetManager fleetManager;
	/**
	 * Selects which of the fleet manager's deployed units this manager handles, matched against
	 * each unit's ally flag.
	 */
	private boolean ally;
	private List<CombatTask> tasks = new ArrayList<CombatTask>();
	/**
	 * A unit has at most one entry; removing it returns the unit to default orders.
	 */
	private Map<FleetUnit, CombatOrders> orders = new HashMap<FleetUnit, CombatOrders>();
	private MutableStat commandPoints = new MutableStat(BASE_COMMAND_POINTS);
	private FleetTaskAssigner assigner = new FleetTaskAssigner(this);
	private IntervalTracker interval = new IntervalTracker(1f, 1f);
	private boolean fullAssault = false;

	public CombatTaskManager(CombatFleetManager fleetManager, boolean ally) {
		this.fleetManager = fleetManager;
		this.ally = ally;
	}

	public int getOwner() {
		return fleetManager.getOwner();
	}

	public MutableStat getCommandPointsStat() {
		return commandPoints;
	}

	public List<CombatTask> getAllTasks() {
		return tasks;
	}

	/**
	 * In a full assault, units without a task search and destroy.
	 */
	public boolean isFullAssault() {
		return fullAssault;
	}

	public void setFullAssault(boolean fullAssault) {
		this.fullAssault = fullAssault;
	}

	/**
	 * Each task takes a command point; null when none is left.
	 */
	public CombatTask createTask(CombatTaskType type, DisplayableTask target, float minRequiredWeight) {
		// With the base 3 points and no bonus, a fourth task is refused while three exist.
		if (tasks.size() >= commandPoints.getModifiedInt()) return null;
		CombatTask task = new CombatTask(type, target, minRequiredWeight);
		tasks.add(task);
		return task;
	}

	public void removeTask(CombatTask task) {
		tasks.remove(task);
		// The units' orders are dropped, so they fall back to default orders until the next
		// assignment.
		for (FleetUnit unit : task.getAssigned()) {
			orders.remove(unit);
		}
	}

	public CombatTask getTaskForTarget(DisplayableTask target) {
		for (CombatTask task : tasks) {
			if (task.getTarget() == target) return task;
		}
		return null;
	}

	public CombatOrders getOrdersForFleetMember(FleetUnit unit) {
		CombatOrders result = orders.get(unit);
		if (result != null) return result;
		// The default is built on each call and not stored, so it follows the current full-assault
		// setting.
		return new CombatOrders(fullAssault ? OrderType.SEARCH_AND_DESTROY : OrderType.NO_ORDERS);
	}

	/**
	 * A retreating unit leaves its task and keeps the retreat order. Unless free, it takes a
	 * command point from the side's order throttle.
	 */
	public void orderRetreat(FleetUnit unit, boolean direct, boolean free) {
		// Unassigning first takes the unit out of its task's list before the retreat order
		// replaces its entry.
		unassign(unit);
		orders.put(unit, new CombatOrders(OrderType.RETREAT));
		if (!free) fleetManager.getOrderManager().consumeOrder();
		// Every ship of a fighter wing retreats, or else the unit's single ship; a unit with
		// neither changes only its order.
		for (Ship ship : getShips(unit)) {
			ship.setRetreating(true, direct);
		}
	}

	/**
	 * The unit carries out its battle group's order through the task made for it; the task
	 * scoring leaves it be until the group lets it go.
	 */
	public void orderFromGroup(FleetUnit unit, CombatTask task, BattleOrder order) {
		unassign(unit);
		task.getAssigned().add(unit);
		// A suitability value of 1 is fixed for group orders rather than scored.
		CombatOrders result = new CombatOrders(task, new TaskSuitability(task.getType(), unit, 1f));
		result.setObjective(order);
		orders.put(unit, result);
	}

	/**
	 * A unit whose group gives it no order any more is left to the task scoring again.
	 */
	public void releaseFromGroupOrder(FleetUnit unit) {
		CombatOrders current = orders.get(unit);
		// Only units placed by a group order are freed; task-assigned or retreating units keep
		// their orders.
		if (current != null && current.getObjective() != null) unassign(unit);
	}

	public void advance(float amount) {
		interval.advance(amount);
		if (!interval.intervalElapsed()) return;

		// Iterates over a copy because removeTask() changes the list.
		for (CombatTask task : new ArrayList<CombatTask>(tasks)) {
			if (!CombatEngine.getInstance().isInPlay(task.getTarget())) removeTask(task);
		}
		// The assigner is updated first, so isEligible() below sees this interval's update.
		assigner.update(interval.getIntervalDuration());
		assignTasks();
	}

	/**
	 * Hands out the tasks afresh: every pairing of an eligible unit and a task it suits is ranked
	 * by the unit's value for it, and taken in that order while the task still needs weight.
	 */
	private void assignTasks() {
		List<FleetUnit> units = new ArrayList<FleetUnit>();
		for (FleetUnit unit : fleetManager.getDeployed()) {
			if (unit.isAlly() != ally) continue;
			CombatOrders current = orders.get(unit);
			// Retreating units and units on a group order keep their entries. Every other unit of
			// this side loses its order here and competes again.
			if (current != null && (current.getOrderType() == OrderType.RETREAT || current.getObjective() != null)) continue;
			units.add(unit);
			unassign(unit);
		}
		// Each task type is scored once per unit, however many tasks share it.
		Set<CombatTaskType> types = new LinkedHashSet<CombatTaskType>();
		for (CombatTask task : tasks) {
			task.getAssigned().clear();
			types.add(task.getType());
		}

		List<TaskSuitability> candidates = new ArrayList<TaskSuitability>();
		Map<TaskSuitability, CombatTask> taskFor = new HashMap<TaskSuitability, CombatTask>();
		for (FleetUnit unit : units) {
			MemberTaskProfile profile = TaskScorer.scoreTasks(unit, new ArrayList<CombatTaskType>(types));
			for (CombatTask task : tasks) {
				if (!profile.hasSuitabilityFor(task)) continue;
				// Cloned so that each pairing of unit and task is its own object, since it serves
				// as a map key and is sorted separately.
				TaskSuitability suitability = profile.getSuitability(task.getType()).clone();
				if (!assigner.isEligible(unit, task, suitability.getSuitability())) continue;
				candidates.add(suitability);
				taskFor.put(suitability, task);
			}
		}
		Collections.sort(candidates, new Comparator<TaskSuitability>() {
			public int compare(TaskSuitability a, TaskSuitability b) {
				// Arguments reversed for descending value.
				return Float.compare(b.getValue(), a.getValue());
			}
		});
		for (TaskSuitability candidate : candidates) {
			FleetUnit unit = candidate.getFleetMember();
			CombatTask task = taskFor.get(candidate);
			// A unit takes only its best-ranked pairing; later ones are skipped once it has an
			// order.
			if (orders.containsKey(unit)) continue;
			// Weight is checked before adding, so a task can end above its need: required 10,
			// assigned 8 and a unit worth 5 leaves 13.
			if (task.getAssignedWeight() >= task.getRequiredWeight()) continue;
			task.getAssigned().add(unit);
			orders.put(unit, new CombatOrders(task, candidate));
		}

	}

	private void unassign(FleetUnit unit) {
		CombatOrders current = orders.remove(unit);
		// Keeps the task's list in step with the orders map.
		if (current != null && current.getTask() != null) current.getTask().getAssigned().remove(unit);
	}

	private static List<Ship> getShips(FleetUnit unit) {
		if (unit.isFighterWing()) return unit.getWingIfFighter().getMembers();
		List<Ship> result = new ArrayList<Ship>();
		if (unit.getShip() != null) result.add(unit.getShip());
		return result;
	}

	/**
	 * Seconds the unit needs to reach the target at its top speed.
	 */
	public static float computeEta(FleetUnit unit, DisplayableTask target) {
		// Speed is floored at 1, so a stopped ship gives a finite ETA: 1000 away at speed 250 is 4
		// seconds; at speed 0 it is 1000.
		float speed = Math.max(1f, unit.getShip().getMaxSpeed());
		return Utils.getDistance(unit.getLocation(), target.getLocation()) / speed;
	}

	/**
	 * What a unit brings to a task: its combat value.
	 */
	public static float getWeightForTask(FleetUnit unit) {
		return TaskScorer.getUnitValue(unit);
	}
}
