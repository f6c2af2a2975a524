/*
 * On each elapsed interval, rebuilds a snapshot of the enemy ships in range. Each enemy gets a
 * TargetInfo with its reach, damage per second and time to kill. The same pass sums threat weight,
 * adds up the damage per second of enemies in reach as pressure, records which quarters around the
 * ship those enemies occupy, and totals the damage of missiles closing in. Most queries read this
 * snapshot. canDisengage, isSafe and getRange combine it with current positions. Subclasses tune
 * the search through the protected fields range, ignoreFighters and ignoreMissiles.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Weighs the enemies around a ship: which are in range, how hard they hit, how soon they reach
 * it. Re-evaluated when its interval elapses.
 */
public class ThreatEvaluator implements TargetTracker {

	protected Ship ship;
	protected Maneuver.ManeuverHost host;
	protected FlockingAI flockingAI;
	/**
	 * An enemy counts while its centre is within range plus its own collision radius of this ship.
	 */
	protected float range = 3000f;
	protected boolean ignoreFighters = false;
	protected boolean ignoreMissiles = false;
	/**
	 * Seconds of enemy fire counted as incoming damage.
	 */
	protected float timeout = 1f;
	protected IntervalTracker tracker = new IntervalTracker(0.25f, 0.5f);

	protected List<TargetInfo> targets = new ArrayList<TargetInfo>();
	protected TargetInfo mostDangerous;
	protected TargetInfo nearest;
	protected float enemyThreat;
	protected float pressure;
	protected float missileDamage;
	protected boolean surrounded;

	public ThreatEvaluator(Ship ship, Maneuver.ManeuverHost host, FlockingAI flockingAI) {
		this.ship = ship;
		this.host = host;
		this.flockingAI = flockingAI;
		// Forced so that the first advance evaluates at once instead of waiting a full interval.
		tracker.forceIntervalElapsed();
	}

	/**
	 * Always returns null; its only work is refreshing the snapshot when the interval elapses.
	 */
	public AIEvaluation.Result advance(float amount) {
		tracker.advance(amount);
		if (tracker.intervalElapsed()) {
			evaluate();
		}
		return null;
	}

	public IntervalTracker getTracker() {
		return tracker;
	}

	public void evaluate() {
		// Everything is reset first, so an enemy that left range disappears from targets and from
		// every total.
		targets.clear();
		mostDangerous = null;
		nearest = null;
		enemyThreat = 0;
		pressure = 0;
		missileDamage = 0;
		float nearestDist = Float.MAX_VALUE;
		int quadrants = 0;
		for (Ship other : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			if (!AIUtils.isEnemy(ship, other) || (ignoreFighters && other.isFighter())) continue;
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			// Example: an enemy with radius 100 at distance 3050 is kept, because 3050 is not more
			// than 3100.
			if (dist > range + other.getCollisionRadius()) continue;
			TargetInfo info = evaluate(other);
			targets.add(info);
			enemyThreat += AIUtils.getWeight(other);
			// Only enemies whose reach already covers the ship add to pressure and to the quarter
			// mask.
			if (getGap(info) <= 0) {
				pressure += info.getDamage();
				// The bearing sets one bit per 90° quarter; for example, 200° gives (int)(2.22) =
				// 2, which sets bit value 4.
				quadrants |= 1 << (int) (Utils.getAngle(ship.getLocation(), other.getLocation()) / 90f) % 4;
			}
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = info;
			}
			if (mostDangerous == null || info.getDamage() > mostDangerous.getDamage()) {
				mostDangerous = info;
			}
		}
		// Sorted by damage per second, highest first; the sort is stable and mostDangerous takes
		// the first of any tie, so it is also the first entry.
		targets.sort((a, b) -> Float.compare(b.getDamage(), a.getDamage()));
		// Example: enemies in quarters 0, 1 and 2 give mask 7 and a bit count of 3, which counts
		// as surrounded.
		surrounded = Integer.bitCount(quadrants) >= 3;
		if (!ignoreMissiles) {
			// enemy missiles within 1000 that are closing in
			for (Missile missile : CombatEngine.getInstance().getObjects().getList(Missile.class)) {
				// Missiles are filtered by owner, not by isEnemy, and fading ones are skipped.
				if (missile.getOwner() == ship.getOwner() || missile.isFading()) continue;
				Vector2f toShip = Utils.subtract(ship.getLocation(), missile.getLocation());
				if (toShip.length() > 1000f + ship.getCollisionRadius()) continue;
				// A positive dot product between velocity and the direction to the ship means the
				// missile is closing; a missile moving sideways or away is ignored.
				if (Vector2f.dot(missile.getVelocity(), toShip) <= 0) continue;
				missileDamage += missile.getDamage().getDamage();
			}
		}
	}

	/**
	 * The enemy's reach, damage per second and the time it needs to destroy this ship.
	 */
	public TargetInfo evaluate(Ship enemy) {
		// Example: 1000 hitpoints plus 500 armor rating against 150 dps gives 10 s; with 0 dps the
		// time is Float.MAX_VALUE, which avoids dividing by zero.
		float dps = AIUtils.getDps(enemy);
		float durability = ship.getHitpoints() + ship.getArmorGrid().getArmorRating();
		float timeToKill = dps > 0 ? durability / dps : Float.MAX_VALUE;
		return new TargetInfo(enemy, AIUtils.getMaxRange(enemy), timeToKill, dps);
	}

	/**
	 * How far the ship is outside the enemy's reach; 0 or less inside it.
	 */
	protected float getGap(TargetInfo info) {
		// Example: at distance 1200, reach 800 and radii 100 and 50, the gap is 250, so the enemy
		// is outside reach.
		return Utils.getDistance(ship.getLocation(), info.getShip().getLocation()) - info.getStandoff() -
				ship.getCollisionRadius() - info.getShip().getCollisionRadius();
	}

	public List<TargetInfo> getTargets() {
		return targets;
	}

	public TargetInfo getPrimaryTarget() {
		return mostDangerous;
	}

	public TargetInfo getMostDangerous() {
		return mostDangerous;
	}

	public TargetInfo getNearestThreat() {
		return nearest;
	}

	public TargetInfo getTargetInfo(Ship other) {
		// A linear search by identity over the last snapshot.
		for (TargetInfo info : targets) {
			if (info.getShip() == other) return info;
		}
		return null;
	}

	/**
	 * The ship's own target, else the most dangerous enemy.
	 */
	public TargetInfo getTarget() {
		Ship target = ship.getShipTarget();
		if (target == null) return mostDangerous;
		TargetInfo info = getTargetInfo(target);
		// An enemy that is not in the snapshot is evaluated on the spot but is not added to the
		// targets.
		return info != null ? info : evaluate(target);
	}

	/**
	 * True when every enemy that reaches the ship is slower than it.
	 */
	public boolean canDisengage() {
		for (TargetInfo info : targets) {
			// An enemy in reach that is as fast as the ship, or faster, rules out disengaging;
			// with no targets the answer is true.
			if (getGap(info) <= 0 && info.getShip().getMaxSpeed() >= ship.getMaxSpeed()) return false;
		}
		return true;
	}

	public boolean isRetreating() {
		return ship.isRetreating();
	}

	public float getPressure() {
		return pressure;
	}

	public float getEnemyThreat() {
		return enemyThreat;
	}

	public boolean isOutgunned() {
		// Compares the summed weight of every listed enemy, in reach or not, with the ship's own
		// measured strength.
		return enemyThreat > AIUtils.measureOwnStrength(ship, true);
	}

	/**
	 * No enemy within 500 of its reach and no missile closing in.
	 */
	public boolean isSafe() {
		for (TargetInfo info : targets) {
			// Any gap below 500 fails, including enemies already in reach, whose gap is 0 or less.
			if (getGap(info) < 500f) return false;
		}
		return missileDamage <= 0;
	}

	/**
	 * Enemies in reach from three or more quarters around the ship.
	 */
	public boolean isSurrounded() {
		return surrounded;
	}

	public boolean isUnderAttack() {
		// Damage taken within the last second also counts, even when the snapshot shows nothing.
		return pressure > 0 || missileDamage > 0 || ship.getSinceLastDamageTaken() < 1f;
	}

	public float getRange() {
		// Returns 0 when there is no enemy; otherwise it is the current distance between centres
		// to the most dangerous enemy.
		if (mostDangerous == null) return 0f;
		return Utils.getDistance(ship.getLocation(), mostDangerous.getShip().getLocation());
	}

	public boolean isFixed() {
		// An enemy with a fixed location or a station slot counts as fixed.
		return mostDangerous != null && (mostDangerous.getShip().getFixedLocation() != null ||
				mostDangerous.getShip().getStationSlot() != null);
	}

	public TargetInfo getHolder() {
		return mostDangerous;
	}
}
