/*
 * Parses optional AI hints from a system's JSON, with neutral defaults so that a missing block or
 * key changes nothing. The range and speed bonuses, minimum use time and offset default to 0, the
 * multiplier to 1, and there are no task hints. Task hints go into an EnumMap keyed by combat task
 * and are read one task at a time through getHint.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a ship system changes the AI's view of its ship: the reach and speed it adds, how long it
 * must stay on, and per task how a ship with it suits the task.
 */
public class SystemAIHints {
	
	public static class TaskHints {
		/** A ship's value for a task becomes value * multiplier + offset. */
		public static class Hint {
			public float multiplier;
			public float offset;
			
			public Hint(float multiplier, float offset) {
				this.multiplier = multiplier;
				this.offset = offset;
			}
		}
	}
	
	private float rangeBonus;
	private float speedBonus;
	private float minUseTime;
	private float offset;
	/**
	 * 1 leaves the speed unchanged. The constructor also defaults cruiseSpeedMult to 1, so a null
	 * json and a json without that key agree.
	 */
	private float multiplier = 1f;
	private Map<CombatTaskType, TaskHints.Hint> hints = new EnumMap<CombatTaskType, TaskHints.Hint>(CombatTaskType.class);
	
	/** {rangeBonus, speedBonus, minUseTime, cruiseSpeedOffset, cruiseSpeedMult, tasks:{TASK:[multiplier, offset]}}; null gives no hints. */
	public SystemAIHints(JSONObject json) throws JSONException {
		// Leaves every field default in place, including multiplier 1 and an empty hint map.
		if (json == null) return;
		rangeBonus = (float) json.optDouble("rangeBonus", 0);
		speedBonus = (float) json.optDouble("speedBonus", 0);
		minUseTime = (float) json.optDouble("minUseTime", 0);
		offset = (float) json.optDouble("cruiseSpeedOffset", 0);
		multiplier = (float) json.optDouble("cruiseSpeedMult", 1);
		JSONObject tasks = json.optJSONObject("tasks");
		// names() on an empty JSONObject returns null, hence the null check in the loop condition.
		JSONArray names = tasks == null ? null : tasks.names();
		for (int i = 0; names != null && i < names.length(); i++) {
			JSONArray h = tasks.getJSONArray(names.getString(i));
			// The key must exactly match a CombatTaskType constant, or valueOf throws
			// IllegalArgumentException. Each value needs at least two numbers. Example: a task
			// mapped to [1.5, 100] turns a value of 200 into 200 * 1.5 + 100 = 400.
			hints.put(CombatTaskType.valueOf(names.getString(i)), new TaskHints.Hint((float) h.getDouble(0), (float) h.getDouble(1)));
		}
	}
	
	public float getRangeBonus() {
		return rangeBonus;
	}
	public float getSpeedBonus() {
		return speedBonus;
	}
	public float getMinUseTime() {
		return minUseTime;
	}
	/** Added to the ship's cruise speed, before the multiplier. */
	public float getOffset() {
		return offset;
	}
	public float getMultiplier() {
		return multiplier;
	}
	/** Null when the system does not bear on the task. */
	public TaskHints.Hint getHint(CombatTaskType task) {
		return hints.get(task);
	}
}
