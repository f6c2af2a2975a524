package com.fs.starfarer.combat;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle groups of one side. A unit is in at most one group; a unit that has none is given a
 * sideless group of its own, which keeps a retreat order instead of passing it on.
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
	 * Takes the unit out of its group; a group left empty is dropped.
	 */
	public void removeMember(FleetUnit unit) {
		for (BattleGroup group : new ArrayList<BattleGroup>(groups)) {
			if (!group.getMembers().contains(unit)) continue;
			group.removeMember(unit);
			if (group.isEmpty()) groups.remove(group);
		}
	}

	public void advance(float amount) {
		for (BattleGroup group : new ArrayList<BattleGroup>(groups)) {
			group.advance(amount);
		}
	}
}
