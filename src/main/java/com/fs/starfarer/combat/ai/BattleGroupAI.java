package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.BattlefieldWaypoint;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.container.Pair;

import org.lwjgl.util.vector.Vector2f;

public class BattleGroupAI implements AI {
	
	public static final float CLOSENESS_THRESHOLD = 500f;
	
	private BattleGroup group;
	private IntervalTracker periodicChecks = new IntervalTracker(0.5f, 1f);
	private CombatFleetManager.FleetUnit groupLeader = null;
	private static int waypoints = 0;
	private BattlefieldWaypoint waypoint;
	private BattleOrder waypointOrder;
	private BattleOrder recallOrder;

	
	public BattleGroupAI(BattleGroup parent) {
		this.group = parent;
	}

	/**
	 * An empty group drops its orders and skips the periodic checks.
	 */
	public void advance(float amount) {
		if (group.isEmpty()) {
			group.clearOrders();
			return;
		}
		
		periodicChecks.advance(amount);
		if (periodicChecks.intervalElapsed()) {
			followOrders();
		}
	}
	
	public void reset() {
		groupLeader = null;
	}
	
	/**
	 * Members whose ship has no Orderable are skipped.
	 */
	public void notifyNewOrderGivenToBattleGroup(BattleOrder order) {
		followOrders();
		for (CombatFleetManager.FleetUnit unit : group.getMembers()) {
			Ship ship = unit.getShip();
			Orderable member = AIUtils.getOrderable(ship);
			if (member != null) {
				member.notifyNewOrderGivenToBattleGroup(order);
			}
		}
	}
	
	public CombatFleetManager.FleetUnit getGroupLeader() {
		return groupLeader;
	}
	
	/**
	 * The current order drives the members: a move or a defence through a task at a waypoint, a
	 * capture of the objective (its defence once the side holds it), an attack on the target unit,
	 * a retreat. A move ends once the group's weighted center is within CLOSENESS_THRESHOLD of
	 * the waypoint, an attack once its target has left the battle, and a return to a carrier once
	 * its wings have all landed. With no such order, the members are left to their side's tasks.
	 */
	private void followOrders() {
		BattleOrder order = group.getCurrentOrder();
		CombatTaskType type = null;
		CombatTask.DisplayableTask target = null;
		if (order != null && order.getLocation() != null && waypointOrder != order) {
			waypoint = new BattlefieldWaypoint(++waypoints, order.getLocation(), false);
			waypointOrder = order;
		}
		if (order != null) {
			switch (order.getType()) {
			case MOVE:
				Pair<Float, Vector2f> center = group.getWeightedCenter();
				if (center != null && Utils.getDistance(center.two, waypoint.getLocation()) < CLOSENESS_THRESHOLD) {
					popCurrentOrderAndDefend(waypoint.getLocation());
					return;
				}
				type = CombatTaskType.RALLY_TASK_FORCE;
				target = waypoint;
				break;
			case DEFEND:
				type = CombatTaskType.DEFEND;
				target = waypoint;
				break;
			case CAPTURE:
				type = order.getObjective().getOwner() == group.getSide() ? CombatTaskType.DEFEND : CombatTaskType.CAPTURE;
				target = order.getObjective();
				break;
			case ATTACK:
				if (!CombatEngine.getInstance().isInPlay(order.getTargetMember())) {
					popCurrentOrderAndEngage();
					return;
				}
				type = CombatTaskType.INTERCEPT;
				target = order.getTargetMember();
				break;
			case REPAIR_AND_REFIT:
				// the carrier's wings are called back once to land on it; done once none is on its way
				boolean out = false;
				if (CombatEngine.getInstance().isInPlay(order.getTargetMember())) {
					for (LaunchBay bay : order.getTargetMember().getShip().getLaunchBays()) {
						if (bay.getWing() == null) continue;
						if (recallOrder != order) bay.getWing().orderReturnToCarrier();
						for (Ship fighter : bay.getWing().getReturning()) {
							out |= CombatEngine.getInstance().isInPlay(fighter);
						}
					}
				}
				recallOrder = order;
				if (!out) {
					popCurrentOrderAndEngage();
					return;
				}
				break;
			}
		}
		for (CombatFleetManager.FleetUnit unit : group.getMembers()) {
			CombatTaskManager taskManager = CombatEngine.getInstance().getTaskManager(group.getSide(), unit.isAlly());
			CombatOrders current = taskManager.getOrdersForFleetMember(unit);
			if (group.isRetreating()) {
				if (current.getOrderType() != CombatOrders.OrderType.RETREAT) taskManager.orderRetreat(unit, false, true);
			} else if (type == null) {
				taskManager.releaseFromGroupOrder(unit);
			} else if (current.getObjective() != order || current.getTask().getType() != type) {
				taskManager.orderFromGroup(unit, new CombatTask(type, target, 0f), order);
			}
		}
	}
		

	
	
	public boolean isGroupLeaderReturningToCarrier() {
		if (groupLeader == null) return false;
		Ship leader = groupLeader.getShip();
		
		return false;
	}
	
	/**
	 * Completes the current order; a DEFEND at location is issued only if that emptied the queue,
	 * so the group is never left without an order.
	 */
	private void popCurrentOrderAndDefend(Vector2f location) {
		group.completeCurrentOrder();
		if (group.getOrders().isEmpty()) {
			group.issueOrder(new BattleOrder(group, BattleOrder.Type.DEFEND, location));
		}
	}
	
	/**
	 * Same as above, falling back to ENGAGE instead.
	 */
	private void popCurrentOrderAndEngage() {
		group.completeCurrentOrder();
		if (group.getOrders().isEmpty()) {
			group.issueOrder(new BattleOrder(group, BattleOrder.Type.ENGAGE));
		}
	}
	
	public void render() {
	}
}
