/*
 * Keeps one side's battle groups as a plain list and answers every question about membership by
 * searching it, so a unit is never indexed apart from the groups themselves. getGroupFor,
 * addToNumberedGroup and removeMember together keep each unit in at most one group and drop groups
 * that become empty. Every group made here is given this side's number, and advance hands the
 * frame time to each group.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle groups of one side. A unit is in at most one group; a unit that has none is given a
 * sideless group of its own, which keeps a retreat order instead of passing it on. The player's
 * numbered groups (modes 0 to 9) hand a retreat on to each member's own group.
 */
public class BattleSide {

	private int side;
	private List<BattleGroup> groups = new ArrayList<BattleGroup>();

	public BattleSide(int side) {
		this.side = side;
	}

	public List<BattleGroup> getGroups() {
		return groups;
	}

	/**
	 * This is a linear search. A unit found in no group gets a new group with mode -1, which is
	 * added to the list before the unit is put into it, so this call never returns null.
	 */
	public BattleGroup getGroupFor(FleetUnit unit) {
		for (BattleGroup group : groups) {
			if (group.getMembers().contains(unit)) return group;
		}
		BattleGroup group = new BattleGroup(this, side, -1);
		groups.add(group);
		group.addMember(unit);
		return group;
	}

	/**
	 * Moves the unit into the side's numbered group of that mode, made if there is none; false,
	 * with the unit in a group of its own, when that group is full.
	 */
	public boolean addToNumberedGroup(FleetUnit unit, int mode) {
		BattleGroup numbered = null;
		for (BattleGroup group : groups) {
			if (group.getMode() == mode) numbered = group;
		}
		if (numbered == null) {
			numbered = new BattleGroup(this, side, mode);
			groups.add(numbered);
		}
		if (numbered.getMembers().contains(unit)) return true;
		// The unit leaves its old group first, so it is never in two groups. If addMember then
		// refuses it, the getGroupFor call below finds the unit in no group and gives it a fresh
		// mode -1 group.
		removeMember(unit);
		if (numbered.addMember(unit)) return true;
		getGroupFor(unit);
		return false;
	}

	/**
	 * Takes the unit out of its group; a group left empty is dropped.
	 */
	public void removeMember(FleetUnit unit) {
		// The loop walks a copy, so an emptied group can be taken out of groups without a
		// ConcurrentModificationException.
		for (BattleGroup group : new ArrayList<BattleGroup>(groups)) {
			if (!group.getMembers().contains(unit)) continue;
			group.removeMember(unit);
			if (group.isEmpty()) groups.remove(group);
		}
	}

	public void advance(float amount) {
		// The loop walks a copy, so a group's advance can add groups to this side or remove them
		// without disturbing the loop.
		for (BattleGroup group : new ArrayList<BattleGroup>(groups)) {
			group.advance(amount);
		}
	}
}
