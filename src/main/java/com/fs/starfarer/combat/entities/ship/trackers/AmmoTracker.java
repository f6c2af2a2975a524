/*
 * Tracks a weapon's charge count: tryConsume spends one, advance regenerates charges over time up
 * to capacity, and refill, setRemaining and setCapacity reset or bound the count. A remaining
 * value of Integer.MAX_VALUE means unlimited, and consumption, regeneration and the setters then
 * change nothing.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

public class AmmoTracker {

	private int remaining = Integer.MAX_VALUE;
	private int capacity = Integer.MAX_VALUE;
	private float regenInterval = 0;
	private float unitInterval = 1;
	private float accumulated = 0;
	private final float regenAmount;

	public AmmoTracker (int initial, float regenInterval, float regenAmount) {
		this.remaining = initial;
		this.capacity = initial;
		this.regenInterval = regenInterval;
		this.regenAmount = regenAmount;
		// unitInterval is regenAmount divided by regenInterval and is the time advance spends per
		// regeneration step; with regenInterval at or below zero it stays 1 and advance never
		// regenerates.
		if (regenInterval > 0f) unitInterval = regenAmount * 1f / regenInterval;
	}

	public void advance(float dt) {
		// Clearing accumulated here keeps time spent full or unlimited from carrying into later
		// regeneration.
		if (!isLimited() || remaining >= capacity || regenInterval <= 0f) {
			accumulated = 0;
			return;
		}

		if (remaining < capacity) {
			accumulated += dt;
			// Example: regenAmount 1 and regenInterval 4 give unitInterval 0.25, so advance(0.6)
			// adds two charges and leaves about 0.1 accumulated.
			while (accumulated > unitInterval && remaining < capacity) {
				accumulated -= unitInterval;
				remaining += regenAmount;
				if (remaining > capacity) remaining = capacity;
			}
		}
	}

	public float getRechargeProgress() {
		if (regenInterval <= 0f) return 0f;
		return Math.min(1f, accumulated / unitInterval);
	}

	public void setRemaining(int value) {
		if (!isLimited()) return;

		remaining = value;
	}

	public boolean isLimited() {
		return remaining != Integer.MAX_VALUE;
	}

	public void addCharge() {
		remaining++;
	}

	public boolean tryConsume() {
		if (!isLimited()) return true;

		if (remaining < 1) {
			return false;
		} else {
			remaining--;
		}
		return true;
	}


	public int getRemaining() {
		return remaining;
	}

	public float getRegenInterval() {
		return regenInterval;
	}

	public int getCapacity() {
		return capacity;
	}

	public void refill() {
		if (!isLimited()) return;
		this.remaining = capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		if (remaining > capacity) {
			remaining = capacity;
		}
	}
}
