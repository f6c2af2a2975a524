/*
 * Lets ship AIs read an evaluator's ranked enemies without knowing how it works them out.
 * ThreatEvaluator fills the list on each evaluation, sorted by damage per second, highest first.
 * It reports pressure from the enemies within reach and decides whether the ship can still escape.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

import java.util.List;

/**
 * The enemies a ship weighs, most dangerous first.
 */
public interface TargetSelector extends TargetData {

	public List<TargetInfo> getTargets();

	public TargetInfo getPrimaryTarget();

	/**
	 * Null when the ship is not among the targets.
	 */
	public TargetInfo getTargetInfo(Ship ship);

	public boolean canDisengage();

	public boolean isRetreating();

	/**
	 * Damage per second the listed enemies can bring on the ship now; 0 when none is in reach.
	 */
	public float getPressure();

	/**
	 * A fixed snapshot of one enemy, taken when the evaluation ran; its numbers are not updated
	 * until the next evaluation.
	 */
	public static class TargetInfo {
		private final Ship ship;
		private final float standoff;
		private final float timeToKill;
		private final float damage;

		public TargetInfo(Ship ship, float standoff, float timeToKill, float damage) {
			this.ship = ship;
			this.standoff = standoff;
			this.timeToKill = timeToKill;
			this.damage = damage;
		}
		public Ship getShip() {
			return ship;
		}
		/**
		 * The enemy's weapon reach.
		 */
		public float getStandoff() {
			return standoff;
		}
		/**
		 * Seconds the enemy needs to destroy the evaluating ship.
		 */
		public float getTimeToKill() {
			return timeToKill;
		}
		/**
		 * The enemy's damage per second.
		 */
		public float getDamage() {
			return damage;
		}
	}
}
