/*
 * Pairs a task type and target with the weight it needs and the units assigned to it. The task
 * manager fills and clears the assigned list. The assigned weight is summed afresh on each call
 * from the units' current combat values.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A job one side wants done at a target (an objective, a waypoint or a fleet unit): the units
 * assigned to it bring their weight, and the task is complete once that reaches the required weight.
 */
public class CombatTask {

	/**
	 * What a task can be aimed at and shown for in the war room.
	 */
	public interface DisplayableTask {
		FleetUnit getAsDFM();
		Vector2f getLocation();
		int getOwner();
	}

	public enum CombatTaskType {
		RECON(1),
		CAPTURE(1),
		STRIKE_FORCE(1),
		STRIKE(1),
		RALLY_FIGHTERS(1),
		CARRIER_GROUP(1),
		CONTROL(1),
		PATROL(1),
		ASSAULT(1),
		ENGAGE(1),
		DEFEND(1),
		/**
		 * Types worth 0 use none of a unit's versatility; the escort types are worth 2.
		 */
		AVOID(0),
		RALLY_TASK_FORCE(1),
		CIVILIAN_CRAFT(0),
		INTERCEPT(1),
		HARASS(1),
		LIGHT_ESCORT(2),
		DESTROYER_ESCORT(2),
		FULL_ESCORT(2);

		private final int versatilityWorth;

		private CombatTaskType(int versatilityWorth) {
			this.versatilityWorth = versatilityWorth;
		}

		/**
		 * How much of a unit's versatility taking this kind of task uses up.
		 */
		public int getVersatilityWorth() {
			return versatilityWorth;
		}
	}

	private CombatTaskType type;
	private DisplayableTask target;
	private float requiredWeight;
	private float minRequiredWeight;
	private List<FleetUnit> assigned = new ArrayList<FleetUnit>();

	public CombatTask(CombatTaskType type, DisplayableTask target, float minRequiredWeight) {
		this.type = type;
		this.target = target;
		this.minRequiredWeight = minRequiredWeight;
		// The required weight starts at the minimum and can be changed later through
		// setRequiredWeight().
		this.requiredWeight = minRequiredWeight;
	}

	public CombatTaskType getType() {
		return type;
	}

	public DisplayableTask getTarget() {
		return target;
	}

	/**
	 * The fleet unit the task is aimed at, or null for an objective or a waypoint.
	 */
	public FleetUnit getTargetUnit() {
		return target.getAsDFM();
	}

	public float getRequiredWeight() {
		return requiredWeight;
	}

	public void setRequiredWeight(float requiredWeight) {
		this.requiredWeight = requiredWeight;
	}

	public float getMinRequiredWeight() {
		return minRequiredWeight;
	}

	public List<FleetUnit> getAssigned() {
		return assigned;
	}

	public float getAssignedWeight() {
		// An empty list gives 0. Units worth 4 and 6 give 10; because values are read now, the sum
		// can change between calls with no change in assignment.
		float weight = 0;
		for (FleetUnit unit : assigned) {
			weight += CombatTaskManager.getWeightForTask(unit);
		}
		return weight;
	}
}
