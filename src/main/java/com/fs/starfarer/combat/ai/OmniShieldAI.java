/*
 * Checks the shield once each time its interval elapses rather than every frame, and issues a
 * toggle only when the wanted state differs from the current one. Danger is chosen in priority
 * order: avoidance first, then the selector's primary target when it reports pressure, then the
 * given target. A threat is needed to raise the shield: avoidance, pressure, or damage taken
 * within the last 0.5 s. The selector passed to advance is stored, and getEvaluation hands it
 * back.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

/**
 * Raises the shield while something can hit the ship (a collision course, an enemy in reach, a
 * hit just taken) and drops it otherwise, above 90% flux, or while DO_NOT_USE_SHIELDS is set. An
 * omni shield is turned toward the danger: the collision to avoid, else the most dangerous enemy
 * in reach, else the target.
 */
public class OmniShieldAI implements ShieldAI {

	protected Ship ship;
	protected ShipwideAIFlags flags;
	private TargetSelector selector;
	/**
	 * Whether the shield may be turned; a front shield stays where the hull points it.
	 */
	protected boolean aim = true;
	private boolean threatsOnly;
	/**
	 * Sets how often the shield state is checked again.
	 */
	private IntervalTracker tracker = new IntervalTracker(0.1f, 0.2f);

	public OmniShieldAI(Ship ship, ShipwideAIFlags flags) {
		this(ship, flags, false);
	}

	/**
	 * With threatsOnly, the shield is never turned toward the target, only toward what threatens.
	 */
	public OmniShieldAI(Ship ship, ShipwideAIFlags flags, boolean threatsOnly) {
		this.ship = ship;
		this.flags = flags;
		this.threatsOnly = threatsOnly;
	}

	public void advance(float amount, TargetSelector targetSelector, Vector2f avoidance, Vector2f escape, Ship target) {
		// Stored before the shield check, so getEvaluation still works for a ship without a
		// shield.
		selector = targetSelector;
		if (ship.getShield() == null) return;
		tracker.advance(amount);
		// Between intervals nothing is decided and the shield keeps its current state.
		if (!tracker.intervalElapsed()) return;

		Vector2f danger = null;
		if (avoidance != null) {
			danger = Vector2f.sub(ship.getLocation(), avoidance, null);
		} else if (targetSelector != null && targetSelector.getPressure() > 0) {
			// Pressure above 0 is taken to mean the selector has a primary target.
			danger = targetSelector.getPrimaryTarget().getShip().getLocation();
		} else if (target != null && !threatsOnly) {
			danger = target.getLocation();
		}
		// above 90% flux the shield comes down rather than overload
		boolean want = !flags.hasFlag(AIFlags.DO_NOT_USE_SHIELDS) && !ship.getFluxTracker().isOverloadedOrVenting() && ship.getFluxLevel() < 0.9f &&
				(avoidance != null || (targetSelector != null && targetSelector.getPressure() > 0) || ship.getSinceLastDamageTaken() < 0.5f);
		// Danger can be null while the shield is still wanted, for example just after a hit with
		// no enemy in reach; the aim point is then left alone.
		if (aim && want && danger != null) {
			ship.getMouseTarget().set(danger);
		}
		// The command toggles, so it is sent only when wanted and actual state differ; sending it
		// again would flip the shield back.
		if (want != ship.getShield().isOn()) {
			// The toggle carries the danger point only for an aiming shield; a front shield always
			// gets null.
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TOGGLE_SHIELD, aim ? danger : null));
		}
	}

	public boolean isShielding() {
		return ship.getShield() != null && ship.getShield().isOn();
	}

	public boolean isEnabled() {
		return ship.getShield() != null && !ship.isDefenseDisabled();
	}

	/**
	 * The evaluation last handed in, when it is one.
	 */
	public AIEvaluation getEvaluation() {
		return selector instanceof AIEvaluation ? (AIEvaluation) selector : null;
	}
}
