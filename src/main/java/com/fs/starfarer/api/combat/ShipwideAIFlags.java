/*
 * Keeps at most one timed entry per flag in an EnumMap; setting a flag again replaces its time and
 * its custom value. advance subtracts the elapsed time from every entry and drops those at or
 * below zero, so the flags lapse only if advance is called regularly.
 */
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flags that a ship's AI parts raise for each other. A flag lasts for the given time (seconds),
 * counted down by advance, and may carry a custom value.
 */
public class ShipwideAIFlags {

	public static enum AIFlags {
		BACKING_OFF, BACK_OFF, BACK_OFF_MIN_RANGE, CARRIER_FIGHTER_TARGET, DELAY_STRIKE_FIRE, DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS, DO_NOT_BACK_OFF, DO_NOT_USE_FLUX, DO_NOT_USE_SHIELDS, DO_NOT_VENT, FINISHED_SPREADING, HAS_INCOMING_DAMAGE, IN_CRITICAL_DPS_DANGER, MAINTAINING_STRIKE_RANGE, MANEUVER_TARGET, OK_TO_CANCEL_SYSTEM_USE_TO_VENT, PHASE_ATTACK_RUN, PHASE_ATTACK_RUN_FROM_BEHIND_DIST_CRITICAL, PHASE_ATTACK_RUN_IN_GOOD_SPOT, PHASE_ATTACK_RUN_TIMEOUT, PREFER_LEFT_BROADSIDE, PREFER_RIGHT_BROADSIDE, REACHED_WAYPOINT, SAFE_FROM_DANGER_TIME, SAFE_VENT, STANDING_OFF_VS_SHIP_ON_MAP_BORDER
	}

	/** How long a flag set without a duration lasts, in seconds. */
	public static final float DEFAULT_DURATION = 1f;

	private static class Flag {
		float remaining;
		Object custom;
	}

	private Map<AIFlags, Flag> flags = new EnumMap<AIFlags, Flag>(AIFlags.class);

	public void advance(float amount) {
		Iterator<Flag> iter = flags.values().iterator();
		while (iter.hasNext()) {
			Flag flag = iter.next();
			flag.remaining -= amount;
			// Example: a flag set for the default 1 second survives advance(0.4) twice, with 0.2
			// left, and is removed on the third call.
			if (flag.remaining <= 0) iter.remove();
		}
	}

	public void setFlag(AIFlags flag) {
		setFlag(flag, DEFAULT_DURATION);
	}

	public void setFlag(AIFlags flag, float duration) {
		setFlag(flag, duration, null);
	}

	/**
	 * A duration of 0 or less still leaves the flag set until the next advance removes it.
	 */
	public void setFlag(AIFlags flag, float duration, Object custom) {
		Flag f = new Flag();
		f.remaining = duration;
		f.custom = custom;
		flags.put(flag, f);
	}

	public void unsetFlag(AIFlags flag) {
		flags.remove(flag);
	}

	public boolean hasFlag(AIFlags flag) {
		return flags.containsKey(flag);
	}

	public Object getCustom(AIFlags flag) {
		Flag f = flags.get(flag);
		// Null both when the flag is unset and when it was set without a custom value.
		return f == null ? null : f.custom;
	}
}
