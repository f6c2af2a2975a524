/*
 * Records how well one unit suits one task type, plus a value that stays 0 until setValue is
 * called. MemberTaskProfile stores these by task type and clones each one when the profile is
 * cloned.
 */
package com.fs.starfarer.combat.tasks.scoring;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

public class TaskSuitability implements Cloneable {
	
	private CombatTaskType taskType;
	private FleetUnit fleetMember;
	private float suitability;
	private float value;
	
	public TaskSuitability(CombatTaskType taskType, FleetUnit fleetMember, float suitability) {
		this.taskType = taskType;
		this.fleetMember = fleetMember;
		this.suitability = suitability;
	}
	
	public float getValue() {
		return this.value;
	}
	
	public CombatTaskType getTaskType() {
		return this.taskType;
	}
	
	public FleetUnit getFleetMember() {
		return this.fleetMember;
	}
	
	public float getSuitability() {
		return this.suitability;
	}
	
	public void setTaskType(CombatTaskType taskType) {
		this.taskType = taskType;
	}
	
	public void setFleetMember(FleetUnit fleetMember) {
		this.fleetMember = fleetMember;
	}
	
	public void setSuitability(float suitability) {
		this.suitability = suitability;
	}
	
	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * Field-by-field copy that shares the unit reference with the original; since the class
	 * implements Cloneable, the null branch is never reached.
	 */
	public TaskSuitability clone() {
		try {
			TaskSuitability clone = (TaskSuitability) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
