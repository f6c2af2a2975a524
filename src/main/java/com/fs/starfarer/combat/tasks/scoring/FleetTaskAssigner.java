/*
 * Raises the required weight of CONTROL and CAPTURE tasks to match the opposing strength seen near
 * their targets, and decides whether a given unit may be assigned a given task. The update method
 * ages and prunes a list of remembered opposing units. It then sums, for each such task, the
 * weight of opposing units within 3000 of the target and folds that sum into the task's required
 * weight, using a per-task record of the extra weight it added last time. The isEligible method
 * combines the unit's role flags, its current orders and the completion state of other tasks in
 * the owning task manager to accept or reject one unit and task pair. The has* queries scan every
 * task of that manager on each call.
 */
package com.fs.starfarer.combat.tasks.scoring;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatOrders.OrderType;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FleetTaskAssigner {
	
	/**
	 * Task manager of the side this assigner works for; its owner decides which side counts as the
	 * opposition in update, and its tasks are the ones adjusted and queried.
	 */
	private CombatTaskManager taskManager;
	/**
	 * One record per CONTROL or CAPTURE task seen by update, kept so the weight added last time
	 * can be taken back off; update never removes these records.
	 */
	private List <TaskRecord> taskRecords = new ArrayList <TaskRecord> ();
	/**
	 * Opposing units recently found within 3000 of such a task's target; they keep counting while
	 * hidden by fog until their timer passes 15.
	 */
	private List <DeploymentRecord> deployedRecords = new ArrayList <DeploymentRecord> ();
	
	private static class TaskRecord {
		CombatTask task;
		/**
		 * Extra weight last added on top of the task's base required weight; starts at 0.
		 */
		float weight;
		
		public TaskRecord(CombatTask task) {
			this.task = task;
		}
	}
	
	private static class DeploymentRecord {
		FleetUnit fleetMember;
		/**
		 * Time since the unit was last found within 3000 of a tracked task target; it is reset to
		 * 0 there, and the record is dropped once it exceeds 15.
		 */
		float timer;
		
		public DeploymentRecord(FleetUnit fleetMember) {
			this.fleetMember = fleetMember;
		}
	}
	
	public FleetTaskAssigner(CombatTaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
	/**
	 * Aging runs before the task loop, so a unit found again in this call has its timer reset
	 * after it was aged.
	 */
	public void update(float ticks) {
		// drop records of enemy units that have not been seen near an objective for a while
		Iterator <DeploymentRecord> iter = deployedRecords.iterator();
		DeploymentRecord record;
		while (iter.hasNext()) {
			record = iter.next();
			record.timer += ticks;
			if (record.timer > 15f)
				iter.remove();
		}
		
		for (CombatTask task : taskManager.getAllTasks()) {
			
			if (task.getType() != CombatTaskType.CONTROL &&
				task.getType() != CombatTaskType.CAPTURE) continue;
			TaskRecord taskRecord = findTaskRecord(task);
			if (taskRecord == null) {
				taskRecord = new TaskRecord(task);
				taskRecords.add(taskRecord);
			}
			// The opposition is the player's side, unless the player's owner equals this manager's
			// owner; in that case the enemy side is used.
			CombatFleetManager enemyFleetManager = CombatEngine.getInstance().getPlayerFleetManager();
			CombatTaskManager enemyTaskManager = CombatEngine.getInstance().getPlayerTaskManager();
			if (enemyFleetManager.getOwner() == taskManager.getOwner()) {
				enemyFleetManager = CombatEngine.getInstance().getEnemyFleetManager();
				enemyTaskManager = CombatEngine.getInstance().getEnemyTaskManager();
			}
			
			float weightEstimate = 0f;
			FogOfWar fog = CombatEngine.getInstance().getFogOfWar(taskManager.getOwner());
			float distance;
			for (FleetUnit fm : enemyFleetManager.getDeployed()) {
				DeploymentRecord deployRecord = findDeployment(fm);
				// Fogged units are skipped unless they already have a record, so a unit seen once
				// stays counted until its timer passes 15.
				if (!fog.isVisible(fm.getLocation()) && deployRecord == null) continue;
				
				distance = Utils.getDistance(task.getTarget().getLocation(), fm.getLocation());
				CombatTaskManager.computeEta(fm, task.getTarget());
				enemyTaskManager.getOrdersForFleetMember(fm);
				
				// Only units within 3000 of the target add weight, and finding one here creates
				// its record or restarts its timer.
				if (distance < 3000f) {
					if (deployRecord != null)
						deployRecord.timer = 0f;
					else {
						deployRecord = new DeploymentRecord(fm);
						deployedRecords.add(deployRecord);
					}
					weightEstimate += CombatTaskManager.getWeightForTask(fm);
				}
			}
			
			// replace the previous extra weight with the current estimate of enemy weight near the objective
			weightEstimate = Math.max(0f, weightEstimate - task.getRequiredWeight() + taskRecord.weight);
			// Unless the minimum clamps, required ends at the larger of the base requirement and
			// the estimate. For example, with required 10, 4 added before and an estimate of 9:
			// extra = max(0, 9-10+4) = 3, base = 10-4 = 6, final = 6+3 = 9. With an estimate of 4,
			// the extra is 0 and required stays 6.
			task.setRequiredWeight(Math.max(
				task.getMinRequiredWeight(), task.getRequiredWeight() - taskRecord.weight));
			// Stored so the next call subtracts exactly this amount before adding its new
			// estimate.
			taskRecord.weight = weightEstimate;
			task.setRequiredWeight(task.getRequiredWeight() + taskRecord.weight);
		}
	}
	
	/**
	 * Linear identity scan; returns null when the unit has no record.
	 */
	private DeploymentRecord findDeployment(FleetUnit fleetMember) {
		DeploymentRecord returnRecord = null;
		for (DeploymentRecord record : deployedRecords) {
			if (fleetMember == record.fleetMember) {
				returnRecord = record;
				break;
			}
		}
		return returnRecord;
	}
	
	/**
	 * Linear identity scan; returns null for a task that update has not yet recorded.
	 */
	private TaskRecord findTaskRecord(CombatTask task) {
		TaskRecord returnRecord = null;
		for (TaskRecord record : taskRecords) {
			if (task == record.task) {
				returnRecord = record;
				break;
			}
		}
		return returnRecord;
	}
	
	/**
	 * Returns false for a null task, so a unit that no task targets passes the escort check in
	 * isEligible.
	 */
	public static boolean isEscortTask(CombatTask task) {
		if (task == null) return false;
		CombatTaskType type = task.getType();
		if (type == CombatTaskType.LIGHT_ESCORT ||
			type == CombatTaskType.DESTROYER_ESCORT ||
			type == CombatTaskType.FULL_ESCORT) return true;
		return false;
	}
	
	/**
	 * Rejects station modules, the unit the task targets, and a unit that is already the target of
	 * an escort task when this task is also an escort.
	 */
	public boolean isEligible(FleetUnit fleetMember, CombatTask task, float suitability) {
		FleetMember member = fleetMember.getMember();
		if (fleetMember.isStationModule())
			return false;
		
		if (task.getTargetUnit() == fleetMember)
			return false;
		
		if (isEscortTask(taskManager.getTaskForTarget(fleetMember)) && isEscortTask(task))
			return false;
		
		HullSpec hullSpec = fleetMember.getMember().getHullSpec();
		fleetMember.getShip().getStats();
		ShipAPI.HullSize hullSize = hullSpec.getHullSize();
		boolean warship = member.getVariant().isCombat();
		boolean civilian =member.getVariant().isCivilian();
		boolean carrier = member.getVariant().isCarrier();
		boolean bomber = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isBomber();
		boolean interceptor = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isInterceptor();
		boolean fighter = (fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isRegularFighter())
							|| (fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isAssault());
		boolean support = fleetMember.isFighterWing() && fleetMember.getWingIfFighter().getSpec().isSupport();
		// Counts as combat-capable when the variant is a combat variant, or when it is neither
		// civilian nor carrier, and in either case not a bomber wing.
		boolean combatWing = (warship || (!civilian && !carrier)) && !bomber;
		
		ShipAPI.HullSize taskHullSize = null;
		float targetValue = 0f;
		float unitValue = TaskScorer.getUnitValue(fleetMember);
		if (task.getTargetUnit() != null) {
			FleetUnit target = task.getTargetUnit();
			taskHullSize = target.getMember().getHullSpec().getHullSize();
			targetValue = TaskScorer.getUnitValue(target);
		}
		// Because && binds before ||, this reads as: a non-capital escorting a capital, or any
		// unit no larger than the target. It is false when the task has no target unit.
		boolean fitsEscort = (taskHullSize != null && 
			(hullSize.ordinal() < ShipAPI.HullSize.CAPITAL_SHIP.ordinal()
			 && taskHullSize == ShipAPI.HullSize.CAPITAL_SHIP || hullSize.ordinal() <= taskHullSize.ordinal()));
		// Then rejects units at least as large as the target whose value is more than 25 below the
		// target's; for example, a destroyer worth 10 escorting a destroyer worth 50 fails because
		// 10 < 25.
		if (taskHullSize != null)
			fitsEscort &= !(!(unitValue >= targetValue - 25f) && hullSize.ordinal() >= taskHullSize.ordinal());
		fitsEscort &= fleetMember != task.getTargetUnit();
		
		boolean strikeForce = hasIncompleteStrikeForce();
		// Each flag is true when no task of that type is short of its required weight, including
		// when no such task exists.
		boolean cantally = !hasIncompleteTask(CombatTaskType.ASSAULT);
		boolean candefend = !hasIncompleteTask(CombatTaskType.DEFEND);
		boolean cantcgroup = !hasIncompleteTask(CombatTaskType.CARRIER_GROUP);
		
		// The orders come from the unit's own side and ally flag rather than from this assigner's
		// manager, and they may be null.
		CombatOrders orders = CombatEngine.getInstance().getFleetManager(
			fleetMember.getOwner()).getTaskManager(
				fleetMember.isAlly()).getOrdersForFleetMember(fleetMember);
		
		boolean strikeForceTaskPresent = hasTaskOfType(CombatTaskType.STRIKE_FORCE);
		boolean rallyFightersTaskPresent = hasTaskOfType(CombatTaskType.RALLY_FIGHTERS);
		
		// A wing must rally when understrength, or when unformed and already ordered onto a rally
		// task, but only if a RALLY_FIGHTERS task exists.
		boolean rally = (TaskScorer.isWingUnderstrength(fleetMember) || (!TaskScorer.isWingFormed(fleetMember) &&
						(orders != null &&
						orders.getOrderType() == OrderType.
						CARRY_OUT_COMBAT_TASK &&
						orders.getTask().getType() == CombatTaskType.RALLY_FIGHTERS))) &&
						rallyFightersTaskPresent;
		
		// Uses the same test against STRIKE_FORCE orders, limited to bomber or support wings; it
		// overrides rally.
		boolean strike = (TaskScorer.isWingUnderstrength(fleetMember) || (!TaskScorer.isWingFormed(fleetMember) &&
						(orders != null &&
						orders.getOrderType() == OrderType.CARRY_OUT_COMBAT_TASK &&
						orders.getTask().getType() == CombatTaskType.STRIKE_FORCE))) &&
						(bomber || support) && strikeForceTaskPresent;
		
		if (strike) rally = false;
		
		boolean escorting = (orders != null &&
			orders.getTask() != null &&
				(orders.getTask().getType() ==
					CombatTaskType.LIGHT_ESCORT ||
				orders.getTask().getType() ==
					CombatTaskType.DESTROYER_ESCORT ||
				orders.getTask().getType() ==
					CombatTaskType.FULL_ESCORT)
			);
		// Units already carrying out an escort task are never pulled into rally or strike.
		if (escorting) {
			rally = false;
			strike = false;
		}
		
		// A unit that must rally or strike is eligible only for that task type.
		if (rally && task.getType() != CombatTaskType.RALLY_FIGHTERS)
			return false;
		if (strike && task.getType() != CombatTaskType.STRIKE_FORCE)
			return false;
		
		switch (task.getType()) {
		case ASSAULT:
			return (combatWing || carrier);
		case CARRIER_GROUP:
			return carrier;
		case CIVILIAN_CRAFT:
			return civilian;
		case INTERCEPT:
			return combatWing;
		case HARASS:
			return (combatWing && member.isFrigate() && !member.isFighterWing());
		case LIGHT_ESCORT:
		case DESTROYER_ESCORT:
		case FULL_ESCORT:
			return combatWing && fitsEscort;
		case ENGAGE:
			return combatWing;
		case AVOID:
			return false;
		case RECON:
			return member.isFighterWing() || member.isFrigate();
		// Civilians farther than 2000 are rejected while a CIVILIAN_CRAFT task is short of weight.
		// Capitals farther than 2000 are rejected when ASSAULT or DEFEND has no short task.
		// Carriers are rejected whenever no CARRIER_GROUP task is short.
		case CAPTURE: {
				float distance = Utils.getDistance(task.getTarget().getLocation(), fleetMember.getLocation());
				if (civilian && hasIncompleteTask(CombatTaskType.CIVILIAN_CRAFT) &&
						distance > 2000f) return false;
				
				if (carrier && cantcgroup) return false;
				
				if (member.isCapital() && (cantally || candefend) &&
						distance > 2000f) return false;
				return true;
			}
		case PATROL:
			return combatWing;
		case DEFEND:
			return (combatWing || carrier);
		case CONTROL:
			return (combatWing || carrier);
		// Bomber and support wings may rally only while no strike force task is short of weight.
		case RALLY_FIGHTERS:
			return (fleetMember.isFighterWing()) && rally && !strike && 
					(((!bomber && !support) || !strikeForce));
		case STRIKE:
			return fleetMember.getShip().isCarrier();
		case RALLY_TASK_FORCE:
			return false;
		// STRIKE_FORCE and any type not listed accept every unit that reached this point.
		case STRIKE_FORCE:
		default:
			return true;
		}
	}
	
	/**
	 * A task is incomplete while its assigned weight is below its required weight, which update
	 * may raise for CONTROL and CAPTURE tasks.
	 */
	public boolean hasIncompleteTask(CombatTaskType taskType) {
		for (CombatTask task : this.taskManager.getAllTasks()) {
			if (task.getType() == taskType &&
				task.getAssignedWeight() < task.getRequiredWeight()) return true;
		}
		return false;
	}
	
	public boolean hasTaskOfType(CombatTaskType taskType) {
		for (CombatTask task : this.taskManager.getAllTasks()) {
			if (task.getType() == taskType) return true;
		}
		return false;
	}
	
	/**
	 * Same test as hasIncompleteTask, fixed to STRIKE.
	 */
	public boolean hasIncompleteStrike() {
		for (CombatTask task : this.taskManager.getAllTasks()) {
			if (task.getType() == CombatTaskType.STRIKE &&
				task.getAssignedWeight() < task.getRequiredWeight()) return true;
		}
		return false;
	}
	
	/**
	 * Same test as hasIncompleteTask, fixed to STRIKE_FORCE; isEligible uses it to keep bomber and
	 * support wings out of rallying.
	 */
	public boolean hasIncompleteStrikeForce() {
		for (CombatTask task : this.taskManager.getAllTasks()) {
			if (task.getType() == CombatTaskType.STRIKE_FORCE &&
				task.getAssignedWeight() < task.getRequiredWeight()) return true;
		}
		return false;
	}
}
