/*
 * Holds one unit's task-assignment profile: a value, a versatility count, and a map from task type
 * to TaskSuitability filled through putSuitability. Two profiles are equal when they refer to the
 * same unit object. Cloning copies the map and its entries, so the copy's suitabilities can be
 * changed without touching the original.
 */
package com.fs.starfarer.combat.tasks.scoring;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.HashMap;
import java.util.Map;

public class MemberTaskProfile implements Cloneable {
	
	/**
	 * Equality is identity of the unit only; value, versatility and suitabilities are ignored.
	 */
	public boolean equals(Object o) {
		if (fleetMember == ((MemberTaskProfile) o).fleetMember)
			return true;
		else
			return false;
	}
	
	private FleetUnit fleetMember;
	private float value;
	/**
	 * Lowered by consumeVersatility and may end below zero.
	 */
	private int versatility;
	
	/**
	 * Holds at most one suitability per task type; putSuitability replaces any earlier entry.
	 */
	private Map <CombatTaskType, TaskSuitability> suitabilities = new HashMap <CombatTaskType, TaskSuitability> ();
	
	public MemberTaskProfile(FleetUnit fleetMember) {
		this.fleetMember = fleetMember;
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public int getVersatility() {
		return versatility;
	}
	
	public void setVersatility(int versatility) {
		this.versatility = versatility;
	}
	
	// ***************************************
	// STUFF RELATED TO FLEET MEMBER SUITABILITY FOR A PARTICULAR TYPE OF TASK
	
	public TaskSuitability getSuitability(CombatTaskType taskType) {
		return suitabilities.get(taskType);
	}
	
	/**
	 * True when a suitability is stored for the task's type; nothing else about the task is
	 * checked.
	 */
	public boolean hasSuitabilityFor(CombatTask task) {
		if (suitabilities.get(task.getType()) != null)
			return true;
		else
			return false;
	}
	
	public void putSuitability(CombatTaskType taskType, TaskSuitability suitability) {
		suitabilities.put(taskType, suitability);
	}
	
	public FleetUnit getFleetMember() {
		return this.fleetMember;
	}
	
	// ***************************************
	// GENERAL PURPOSE METHODS
	
	public MemberTaskProfile clone() {
		try {
			// The superclass clone copies fields shallowly, so the map is rebuilt with cloned
			// entries while the unit reference stays shared.
			MemberTaskProfile returnProfile = (MemberTaskProfile) super.clone();
			returnProfile.suitabilities = new HashMap <CombatTaskType, TaskSuitability> ();
			for (CombatTaskType type : suitabilities.keySet()) {
				TaskSuitability suitability = suitabilities.get(type);
				returnProfile.suitabilities.put(type, suitability.clone());
			}
			return returnProfile;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	/**
	 * Subtracts the type's versatility worth only while versatility is positive, so it can go
	 * negative. For example, versatility 1 with a worth of 2 gives -1, and later calls change
	 * nothing.
	 */
	public void consumeVersatility(CombatTaskType taskType) {
		if (versatility > 0)
			versatility -= taskType.getVersatilityWorth();
	}
	
	public String toString() {		
		String s = String.format("%s\n" + "Versatility: %d\n" + "Value: %f\n",
					fleetMember.toString(), versatility, value);
		for (TaskSuitability mtst : suitabilities.values())
			s += String.format("%s - suitability: %f, value: %f\n", mtst.getTaskType(), mtst.getSuitability(),
								mtst.getValue());
		return s;
	}
}
