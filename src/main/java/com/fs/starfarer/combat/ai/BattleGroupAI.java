package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class BattleGroupAI implements AI {
	
	public static final float CLOSENESS_THRESHOLD = 500f;
	
	private BattleGroup group;
	private IntervalTracker periodicChecks = new IntervalTracker(0.5f, 1f);
	private CombatFleetManager.FleetUnit groupLeader = null;

	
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
	
	private void followOrders(){}
		

	
	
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
