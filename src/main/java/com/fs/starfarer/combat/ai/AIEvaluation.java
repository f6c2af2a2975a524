/*
 * Adds to the threat evaluation the checks that a ship's vent, system and fighter logic ask about.
 * After each evaluation it raises HAS_INCOMING_DAMAGE. On each elapsed interval it may suggest an
 * intercept or wait maneuver for a wing. The setters configure the budget queries. ventTime,
 * allowMove, allowFlux and retreatFirst feed getExpectedDamage, shouldAbort and getSafeTime, and
 * active and timeout feed getIncomingDamage. The state belongs to one ship and to the AI that
 * built it.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.InterceptManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.WaitManeuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * A threat evaluation that also judges what the ship can afford: damage expected during a vent,
 * time until the first enemy arrives, and, for a wing leader, a maneuver to answer the threat.
 */
public class AIEvaluation extends ThreatEvaluator {

	/**
	 * A suggested maneuver and how long to run it; the maneuver is null when nothing needs doing.
	 */
	public static class Result {
		public Maneuver maneuver;
		public float duration;
	}

	private ShipwideAIFlags flags;
	private boolean retreatFirst = false;
	private boolean allowFlux = false;
	private boolean allowMove = false;
	private boolean ready = false;
	private boolean active = false;
	private float ventTime = 0f;

	public AIEvaluation(Ship ship) {
		this(ship, ship.getAIFlags());
	}

	public AIEvaluation(Ship ship, ShipwideAIFlags flags) {
		// With no host or flocking AI, advance only ever returns an empty Result.
		super(ship, null, null);
		this.flags = flags;
	}

	public AIEvaluation(Ship ship, ShipwideAIFlags flags, float range) {
		this(ship, flags);
		// Set after the chained constructor, so it replaces whatever range the superclass holds.
		this.range = range;
	}

	public AIEvaluation(Ship ship, Maneuver.ManeuverHost host, FlockingAI flockingAI) {
		super(ship, host, flockingAI);
		this.flags = host.getAIFlags();
	}

	/**
	 * Evaluates when the interval elapses and then returns the suggested maneuver, else null.
	 */
	@Override
	public Result advance(float amount) {
		tracker.advance(amount);
		// Returns null rather than an empty Result between intervals, so callers must tell "no
		// evaluation" apart from "nothing to do".
		if (!tracker.intervalElapsed()) return null;
		evaluate();
		Result result = new Result();
		// a fighter on its way back to its carrier is given nothing else to do
		if (host == null || ship.getWing() == null || ship.getWing().isReturning(ship)) return result;
		if (!ignoreFighters) {
			// enemy craft closing in on the wing are met head on
			for (TargetInfo info : targets) {
				Ship other = info.getShip();
				if (other.isFighter() && Utils.getDistance(ship.getLocation(), other.getLocation()) < 1000f) {
					result.maneuver = new InterceptManeuver(ship, other, host);
					result.duration = 2f;
					return result;
				}
			}
		}
		// Only a leader can wait, because isWingFormed is true for every non-leader.
		if (isSafe() && !isWingFormed()) {
			// the leader waits for its wing to form up
			result.maneuver = new WaitManeuver(ship, host);
			result.duration = 1f;
		}
		return result;
	}

	/**
	 * Raises HAS_INCOMING_DAMAGE while something can hit the ship.
	 */
	@Override
	public void evaluate() {
		super.evaluate();
		// The flag is only ever raised here. When pressure and missile damage are both zero,
		// nothing in this method lowers it.
		if (flags != null && pressure + missileDamage > 0) {
			flags.setFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE, 1f);
		}
	}

	/**
	 * Every member within 750 of the leader.
	 */
	private boolean isWingFormed() {
		FighterWing wing = ship.getWing();
		if (!wing.isLeader(ship)) return true;
		for (Ship member : wing.getMembers()) {
			// Members heading back to the carrier do not hold up the formation.
			if (wing.isReturning(member)) continue;
			if (Utils.getDistance(ship.getLocation(), member.getLocation()) > 750f) return false;
		}
		return true;
	}

	/**
	 * Damage per second the enemies can bring on the ship before the vent time ends; with moves
	 * allowed, an enemy counts if it can close the gap at its top speed in that time.
	 */
	public float getExpectedDamage() {
		float expected = missileDamage;
		for (TargetInfo info : targets) {
			// Example: allowMove, enemy top speed 200 and ventTime 3 give a reach of 600, so an
			// enemy with a gap of 500 adds its damage. Without allowMove, only gaps of 0 or less
			// count.
			float reach = allowMove ? info.getShip().getMaxSpeed() * ventTime : 0f;
			if (getGap(info) <= reach) expected += info.getDamage();
		}
		return expected;
	}

	/**
	 * True when the damage expected over the vent would destroy the ship; with flux allowed, its
	 * free flux counts as shield capacity.
	 */
	public boolean shouldAbort() {
		float capacity = ship.getHitpoints() + ship.getArmorGrid().getArmorRating();
		if (allowFlux) capacity += ship.getFluxAvailable();
		// Damage is scaled by at least one second. With expected 100 and ventTime 0.5 the capacity
		// must exceed 100; with ventTime 3 it must exceed 300.
		return getExpectedDamage() * Math.max(1f, ventTime) > capacity;
	}

	/**
	 * Seconds until the first enemy reaches the ship, 1000 when none can; an enemy closes at its
	 * top speed, less the ship's own when it would retreat first.
	 */
	public float getSafeTime() {
		float safeTime = 1000f;
		for (TargetInfo info : targets) {
			float gap = getGap(info);
			// Any enemy already within reach ends the search with 0 at once.
			if (gap <= 0) return 0f;
			float speed = info.getShip().getMaxSpeed();
			if (retreatFirst) speed -= ship.getMaxSpeed();
			// Example: gap 900, enemy speed 150 and own speed 100 with retreatFirst give 900/50 =
			// 18 s. An enemy no faster than the retreating ship never lowers the time.
			if (speed > 0) safeTime = Math.min(safeTime, gap / speed);
		}
		return safeTime;
	}

	/**
	 * Damage the ship takes over the timeout: enemy fire in reach and closing missiles. Evaluated
	 * afresh while active.
	 */
	public float getIncomingDamage() {
		// While active, each call re-evaluates, regardless of the interval tracker.
		if (active) evaluate();
		// Example: pressure 50 over timeout 4, plus missileDamage 300, gives 500.
		return pressure * timeout + missileDamage;
	}

	public float getCurrFlux() {
		return getIncomingDamage();
	}

	/**
	 * Hull damage taken in the last two seconds.
	 */
	public float getRecentDamage() {
		return ship.getStatistics().getHullDamageHistory().computeStats(2f).sum;
	}

	public boolean isInDanger() {
		return getIncomingDamage() > 0;
	}

	public void setRetreatFirst(boolean retreatFirst) {
		this.retreatFirst = retreatFirst;
	}

	public void setIgnoreFighters(boolean ignoreFighters) {
		this.ignoreFighters = ignoreFighters;
	}

	public void setIgnoreMissiles(boolean ignoreMissiles) {
		this.ignoreMissiles = ignoreMissiles;
	}

	public void setAllowFlux(boolean allowFlux) {
		this.allowFlux = allowFlux;
	}

	public void setAllowMove(boolean allowMove) {
		this.allowMove = allowMove;
	}

	public void setVentTime(float ventTime) {
		this.ventTime = ventTime;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setTimeout(float timeout) {
		this.timeout = timeout;
	}
}
