/*
 * Keeps a ship's flux level, with hard flux held as the part of current flux that only dissipates
 * when allowed. Each frame, advance first refreshes capacity and dissipation from the stats, then
 * follows exactly one path: an overload counts down, venting drains everything at an increased
 * rate, or normal dissipation removes soft flux before hard. increaseFlux adds flux from hits or
 * the shield and can start an overload. spendFlux is how weapons and systems pay for their
 * actions, and it refuses while the ship is overloaded or venting.
 */
package com.fs.starfarer.combat.entities.ship;

/**
 * A ship's flux: weapons, shields and systems add it, the reactor dissipates it. Hard flux (from
 * shield hits) only dissipates while the shield is down. Flux past capacity from a hit overloads
 * the ship; venting dumps it all at a faster rate, and both keep the ship from firing or shielding.
 */
public class FluxTracker {

	/** Venting clears flux this many times faster than dissipation. */
	public static final float VENT_RATE_MULT = 2f;
	/**
	 * Overload length is clamped between these two values.
	 */
	public static final float MIN_OVERLOAD_TIME = 2f;
	public static final float MAX_OVERLOAD_TIME = 10f;

	private ShipStats stats;
	private float maxFlux;
	private float dissipation;
	private float currFlux;
	/**
	 * Part of currFlux and never larger than it; currFlux - hardFlux is the soft flux.
	 */
	private float hardFlux;
	private float overloadTimeRemaining;
	private boolean venting;
	private float timeSpentVentingOrOverloaded;

	public FluxTracker(ShipStats stats) {
		this.stats = stats;
		updateFluxValuesFromStats();
	}

	/** Picks up capacity and dissipation after mods, skills or CR changed the stats. */
	public void updateFluxValuesFromStats() {
		maxFlux = stats.getFluxCapacity().getModifiedValue();
		dissipation = stats.getFluxDissipation().getModifiedValue();
	}

	/**
	 * Dissipates (soft flux first; hard flux only when hardFluxDissipates), or vents. An overload
	 * counts down and ends with the flux cleared.
	 */
	public void advance(float amount, boolean hardFluxDissipates) {
		updateFluxValuesFromStats();
		if (isOverloadedOrVenting()) {
			// Counted before this frame's state changes, so it resets on the first frame the ship
			// is free again.
			timeSpentVentingOrOverloaded += amount;
		} else {
			timeSpentVentingOrOverloaded = 0;
		}
		// An overload stops all dissipation, and when it ends the flux drops straight to zero.
		if (overloadTimeRemaining > 0) {
			overloadTimeRemaining -= amount;
			if (overloadTimeRemaining <= 0) {
				overloadTimeRemaining = 0;
				currFlux = hardFlux = 0;
			}
			return;
		}
		if (venting) {
			// With dissipation 100 and a vent multiplier of 1, venting drains 200 per second.
			float rate = dissipation * VENT_RATE_MULT * stats.getVentRateMult().getModifiedValue();
			currFlux -= rate * amount;
			// Hard flux is clipped so it never exceeds what is left.
			hardFlux = Math.min(hardFlux, Math.max(currFlux, 0));
			if (currFlux <= 0) {
				currFlux = hardFlux = 0;
				venting = false;
			}
			return;
		}
		// With dissipation 100 and a 0.5 frame there are 50 points to remove: if 30 of the flux is
		// soft, those 30 go first, and the remaining 20 come off hard flux only when that is
		// allowed.
		float remaining = dissipation * amount;
		float soft = currFlux - hardFlux;
		float fromSoft = Math.min(soft, remaining);
		currFlux -= fromSoft;
		remaining -= fromSoft;
		if (hardFluxDissipates && remaining > 0) {
			float fromHard = Math.min(hardFlux, remaining);
			hardFlux -= fromHard;
			currFlux -= fromHard;
		}
	}

	/**
	 * Adds flux. Past capacity, a ship that may overload does so (for longer the more it went over);
	 * otherwise the flux stops at capacity. Returns false when the ship could not take the flux.
	 */
	public boolean increaseFlux(float amount, boolean hard, boolean canOverload) {
		if (amount <= 0) return true;
		if (currFlux + amount > maxFlux) {
			// An overload that is already running is not extended by further hits.
			if (canOverload && !isOverloaded()) {
				float over = currFlux + amount - maxFlux;
				// Going 500 over capacity with dissipation 100 gives 2 + 5 = 7 seconds, while 1000
				// over would give 12, which is capped at 10; the max with 1 keeps zero dissipation
				// from dividing by zero.
				beginOverload(Math.min(MAX_OVERLOAD_TIME, MIN_OVERLOAD_TIME + over / Math.max(1f, dissipation)));
			}
			// The flux beyond capacity is dropped, whether or not the ship overloads.
			currFlux = maxFlux;
			if (hard) hardFlux = Math.min(maxFlux, hardFlux + amount);
			return false;
		}
		currFlux += amount;
		if (hard) hardFlux += amount;
		return true;
	}

	/** Spends flux for a shot or a system: false, and nothing spent, when it would not fit. */
	public boolean spendFlux(float amount) {
		if (isOverloadedOrVenting()) return false;
		// Spending is all or nothing; a cost that would go past capacity spends none of it.
		if (amount > 0 && currFlux + amount > maxFlux) return false;
		if (amount > 0) currFlux += amount;
		return true;
	}

	public void beginOverload(float duration) {
		// An overload ends any vent in progress.
		venting = false;
		overloadTimeRemaining = duration;
	}

	/** Starts venting; nothing happens while overloaded or with no flux. */
	public void ventFlux() {
		if (isOverloaded() || currFlux <= 0) return;
		venting = true;
	}

	public float getTimeToVent() {
		float rate = dissipation * VENT_RATE_MULT * stats.getVentRateMult().getModifiedValue();
		// Zero vent rate means the vent never finishes.
		if (rate <= 0) return Float.MAX_VALUE;
		return currFlux / rate;
	}

	public float getCurrFlux() {
		return currFlux;
	}

	public void setCurrFlux(float currFlux) {
		// Clamped to the range from zero to capacity, and hard flux is cut so it stays within the
		// new value.
		this.currFlux = Math.max(0, Math.min(maxFlux, currFlux));
		hardFlux = Math.min(hardFlux, this.currFlux);
	}

	public float getHardFlux() {
		return hardFlux;
	}

	public float getMaxFlux() {
		return maxFlux;
	}

	public float getFluxLevel() {
		if (maxFlux <= 0) return 0;
		return currFlux / maxFlux;
	}

	public float getHardFluxLevel() {
		if (maxFlux <= 0) return 0;
		return hardFlux / maxFlux;
	}

	public float getDissipationRate() {
		return dissipation;
	}

	public boolean isOverloaded() {
		return overloadTimeRemaining > 0;
	}

	public boolean isVenting() {
		return venting;
	}

	public boolean isOverloadedOrVenting() {
		return isOverloaded() || venting;
	}

	public float getOverloadTimeRemaining() {
		return overloadTimeRemaining;
	}

	public float getTimeSpentVentingOrOverloaded() {
		return timeSpentVentingOrOverloaded;
	}
}
