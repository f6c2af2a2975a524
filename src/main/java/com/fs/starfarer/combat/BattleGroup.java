/*
 * Holds a group of up to twelve fleet units, the queue of battle orders they follow and the weapon
 * kinds they may fire, together with a BattleGroupAI created alongside the group and advanced
 * through advance. The head of the order queue is the current order. issueOrder appends an order
 * only when the side's OrderThrottle has a charge to spend, and completeCurrentOrder pops the
 * head. A retreat that would be the first order is not queued; instead it is handed to each
 * member's group, obtained from the owning BattleSide. When the group goes from having members to
 * having none, advance clears its orders once.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.BattleOrder.Type;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.BattleGroupAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.util.container.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class BattleGroup {
	/**
	 * Type of weapon this group of units is allowed to use.
	 */
	public enum Allowance {
		STANDARD,
		PD,
		MISSILE,
		STRIKE,
	}
	/**
	 * Every kind is allowed by default, and isWeaponAllowed rejects a weapon only for a kind
	 * missing from this set.
	 */
	private EnumSet<Allowance> allowedTypes = EnumSet.allOf(Allowance.class);
	
	/**
	 * A value of -1 marks the group as sideless (see isSideless), which stops retreat orders from
	 * being passed out to the members' groups.
	 */
	private int mode;
	private List<FleetUnit> members = new LinkedList<FleetUnit>();
	/**
	 * Index 0 is the current order, and issueOrder appends at the end.
	 */
	private List<BattleOrder> orders = new ArrayList<BattleOrder>();
	private int side;
	private BattleGroupAI ai;
	private final BattleSide owner;
	/**
	 * Records whether the last advance saw no members, so orders are cleared only on the
	 * transition to empty rather than on every call.
	 */
	private boolean wasEmpty = false;
	
	
	/**
	 * Checks each hint in turn: strike, then PD or anti-fighter (both governed by PD), then
	 * missile type. A weapon with several hints must pass every matching check, and STANDARD is
	 * never consulted here.
	 */
	public boolean isWeaponAllowed(Weapon weapon) {
		if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE) && !allowedTypes.contains(Allowance.STRIKE)) return false;
		if ((weapon.hasAIHint(WeaponAPI.AIHints.PD) || weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) && !allowedTypes.contains(Allowance.PD)) return false;
		if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && !allowedTypes.contains(Allowance.MISSILE)) return false;
		return true;
	}
	
	public BattleGroup(BattleSide owner, int side, int mode) {
		this.owner = owner;
		this.side = side;
		this.mode = mode;
		this.ai = new BattleGroupAI(this);
	}
	
	
	
	/**
	 * The AI runs before the emptiness check, so it sees the orders as they stood before this
	 * call.
	 */
	public void advance(float amount) {
		ai.advance(amount);
		
		if (isEmpty() && !wasEmpty) {
			clearOrders();
			wasEmpty = true;
		} else if (!isEmpty() && wasEmpty) {
			wasEmpty = false;
		}
	}
	
	
	public FleetUnit getGroupLeader() {
		return ai.getGroupLeader();
	}
	

	public int getMemberCount() {
		return members.size();
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Returns false for null, for a duplicate and for a thirteenth member. The first member to
	 * join a group with no orders gets an ENGAGE order, which must follow the add because
	 * issueOrder ignores empty groups.
	 */
	public boolean addMember(FleetUnit member) {
		if (member == null) return false;
		if (members.contains(member)) return false;
		if (members.size() >= 12) return false;
		
		members.add(member);
		
		if (members.size() == 1) {
			if (getOrders().size() == 0) {
				issueOrder(new BattleOrder(this, Type.ENGAGE));
			}
		}
		
		return true;
	}
	/**
	 * Removing an absent unit does nothing. When the last unit leaves, the AI is reset, but orders
	 * stay until the next advance clears them.
	 */
	public void removeMember(FleetUnit member) {
		members.remove(member);
		if (members.isEmpty()) {
			ai.reset();
		}
	}
	
	public void clearMembers() {
		members.clear();
		if (members.isEmpty()) {
			ai.reset();
		}
	}
	
	/**
	 * The live list is returned, so changes made through it skip addMember's checks.
	 */
	public List<FleetUnit> getMembers() {
		return members;
	}
	
	public BattleOrder getCurrentOrder() {
		if (orders.isEmpty()) return null;
		return orders.get(0);
	}
	
	public boolean isCurrentOrderType(Type type) {
		if (getCurrentOrder() != null &&
				getCurrentOrder().getType() == type) {
			return true;
		}
		return false;
	}
	
	public List<BattleOrder> getOrders() {
		return orders;
	}
	/**
	 * Fails on an empty queue, since remove(0) throws. After the pop, a retreat that is now the
	 * only queued order is passed to the members' own groups.
	 */
	public void completeCurrentOrder() {
		orders.remove(0);
		BattleOrder order = getCurrentOrder();

		if (order != null && order.getType() == Type.RETREAT) {
			if (!isSideless()) {
				// retreat orders are handed to each member's own group
				if (orders.size() == 1) {
					retreatMembers(order);
				}
			}
		}
	}
	public void clearOrders() {
		orders.clear();
	}
	
	public boolean isSideless() {
		if (mode == -1) return true;
		return false;
	}
	
	/**
	 * Iterates a copy of members so the loop stays valid if the owner's removal alters this list.
	 * Each target group's queue is cleared first, so no earlier order precedes or blocks the
	 * retreat.
	 */
	private void retreatMembers(BattleOrder order) {
		for (FleetUnit m : new LinkedList<FleetUnit>(members)) {
			owner.removeMember(m);
			BattleGroup g = owner.getGroupFor(m);
			g.clearOrders();
			g.issueOrder(order);
		}
		ai.reset();
	}
	/**
	 * Drops the order silently when the group is empty, when the last queued order is ENGAGE or
	 * RETREAT, or when it repeats a CAPTURE of the same objective.
	 */
	public void issueOrder(BattleOrder order) {
		if (isEmpty()) return;
		
		if (orders.size() > 0) {
			BattleOrder last = orders.get(orders.size() - 1);
			Type old = last.getType();
			Type cur = order.getType();
			if (old == Type.ENGAGE || old == Type.RETREAT) return;
			if (cur == Type.ENGAGE && old == Type.ENGAGE) return;
			if (cur == Type.CAPTURE && old == Type.CAPTURE) {
				if (last.getObjective() == order.getObjective()) return;
			}
		}
		
		
		// A retreat given to a group that is not sideless and has an empty queue bypasses the
		// throttle. It is reported and passed to the members' groups at once, without spending a
		// charge.
		if (order.getType() == Type.RETREAT) {
			if (!isSideless() && orders.isEmpty()) {
				CombatEngine.getInstance().reportOrderGiven(side, order);
				retreatMembers(order);
				return;
			}
		}
		
		
		// Otherwise the order is queued only if the side's throttle has a charge, and each queued
		// order spends one. The AI is notified even when no charge was available and the order was
		// not queued.
		OrderThrottle orderManager = CombatEngine.getInstance().getFleetManager(side).getOrderManager();
		if (orderManager.hasOrders()) {
			orders.add(order);
			
			orderManager.consumeOrder();
			CombatEngine.getInstance().reportOrderGiven(side, order);
		}
		
		ai.notifyNewOrderGivenToBattleGroup(order);
	}
	
	public int getSide() {
		return side;
	}

	public boolean isEmpty() {
		return members.isEmpty();
	}

	public boolean isRetreating() {
		if (orders.isEmpty()) return false;
		if (orders.get(0).getType() == BattleOrder.Type.RETREAT) {
			return true;
		}
		return false;
	}
	/**
	 * Averages member ship positions weighted by hull size ordinal, skipping units without a ship.
	 * For example, ordinal 1 at (0,0) and ordinal 3 at (4,0) give weight 4 and center (3,0).
	 * Returns null when the weights sum to zero, which includes a group made only of ordinal-0
	 * hulls.
	 */
	public Pair<Float, Vector2f> getWeightedCenter() {
		float totalWeight = 0;
		Vector2f center = new Vector2f();
		
		for (FleetUnit m : getMembers()) {
			
			Ship memberShip = m.getShip();
			if (memberShip == null) continue;
			
			float mult = memberShip.getHullSize().ordinal();
			
			center.x += memberShip.getLocation().x * mult;
			center.y += memberShip.getLocation().y * mult;
			totalWeight += mult;
		}
		
		if (totalWeight == 0) return null;
		
		center.scale(1f/totalWeight);
		
		return new Pair<Float, Vector2f>(totalWeight, center);
	}
}
