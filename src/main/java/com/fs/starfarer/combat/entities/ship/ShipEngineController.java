/*
 * Turns one frame's movement commands into velocity and turn-rate changes on an EngineDelegate.
 * Commands only raise flags; advance first ticks the engines' repair timers, then applies thrust,
 * braking and the speed cap, then turning and the turn cap, and finally clears every flag and the
 * speed boost. Callers therefore have to issue commands and set the boost again every frame,
 * before advance runs. The damageable engines sit in the armour grid's component map, so losing
 * armour there disables them, and losing all of them stops any thrust.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship.ShipCommandType;
import com.fs.starfarer.combat.entities.ship.component.ShipComponent;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Moves a ship or missile by the commands given for the frame: thrust along or across the facing,
 * braking and turning, within the top speed and turn rate of its stats. With every engine out
 * (a flameout) it can only drift.
 */
public class ShipEngineController {

	/** The entity the engines move. */
	public static interface EngineDelegate {
		Vector2f getLocation();
		Vector2f getVelocity();
		float getFacing();
		float getAngularVelocity();
		void setAngularVelocity(float angularVelocity);
	}

	/** One engine nozzle; damage can put it out for a while. */
	public static class ShipEngine implements ShipComponent {
		/** Seconds a damaged engine stays out. */
		public static final float REPAIR_TIME = 10f;
		private EngineSlot slot;
		private boolean damageable;
		private boolean disabled;
		/**
		 * Once set, this is never cleared, so the engine never comes back.
		 */
		private boolean permanentlyDisabled;
		private float disabledTime;

		public ShipEngine(EngineSlot slot, boolean damageable) {
			this.slot = slot;
			this.damageable = damageable;
		}

		public EngineSlot getSlot() {
			return slot;
		}

		public boolean isDisabled() {
			return disabled;
		}

		public boolean isDamageable() {
			return damageable;
		}

		public void disable(boolean permanent) {
			disabled = true;
			// The OR keeps an earlier permanent disable in place when a temporary one follows.
			permanentlyDisabled |= permanent;
			// Every disable restarts the full repair time.
			disabledTime = REPAIR_TIME;
		}

		public void advance(float amount) {
			if (!disabled || permanentlyDisabled) return;
			disabledTime -= amount;
			if (disabledTime <= 0) disabled = false;
		}
	}

	/**
	 * Not a full stats object: it only supplies the handling stats.
	 */
	private ShipEntity stats;
	private EngineDelegate delegate;
	private List<EngineSlot> engineLocations;
	private List<ShipEngine> engines = new ArrayList<ShipEngine>();
	private float speedBoost;

	private boolean thrusting;
	/**
	 * Set by the command methods and cleared at the end of every advance.
	 */
	private boolean accelerating, acceleratingBackwards, decelerating, turningLeft, turningRight, strafingLeft, strafingRight;

	/** engineLocations: the nozzles in the ship's frame, filled as the ship is built. */
	public ShipEngineController(ShipEntity stats, EngineDelegate delegate, List<EngineSlot> engineLocations) {
		this.stats = stats;
		this.delegate = delegate;
		this.engineLocations = engineLocations;
	}

	/** Builds one damageable engine for each nozzle location. */
	public void initDamageableEngineComponents() {
		// Clearing first means a second call does not double the engines.
		engines.clear();
		for (EngineSlot slot : engineLocations) {
			engines.add(new ShipEngine(slot, true));
		}
	}

	public void accelerate() {
		accelerating = true;
	}

	public void accelerateBackwards() {
		acceleratingBackwards = true;
	}

	public void decelerate() {
		decelerating = true;
	}

	public void turnLeft() {
		turningLeft = true;
	}

	public void turnRight() {
		turningRight = true;
	}

	public void strafeLeft() {
		strafingLeft = true;
	}

	public void strafeRight() {
		strafingRight = true;
	}

	/**
	 * Carries out a movement command; false for a command that is not the engines'.
	 */
	public boolean giveCommand(ShipCommandType type) {
		switch (type) {
		case ACCELERATE: accelerate(); break;
		case ACCELERATE_BACKWARDS: accelerateBackwards(); break;
		case DECELERATE:
		// An automatic slowdown brakes exactly as a deceleration command does.
		case TRIGGER_AUTO_SLOWDOWN: decelerate(); break;
		case TURN_LEFT: turnLeft(); break;
		case TURN_RIGHT: turnRight(); break;
		case STRAFE_LEFT: strafeLeft(); break;
		case STRAFE_RIGHT: strafeRight(); break;
		default: return false;
		}
		return true;
	}

	/** Extra top speed for this frame, such as the zero-flux boost. */
	public void setSpeedBoost(float speedBoost) {
		this.speedBoost = speedBoost;
	}

	/**
	 * Applies this frame's commands to the velocity and turn rate, then clears them. Forward thrust
	 * has the full acceleration; backwards and sideways half of it; braking uses the deceleration.
	 * Above the top speed (after a push or a boost) the ship slows toward it at the deceleration.
	 */
	public void advance(float amount) {
		// Engines are repaired before thrust is worked out, so an engine that comes back this
		// frame can thrust at once.
		for (ShipEngine e : engines) {
			e.advance(amount);
		}
		Vector2f vel = delegate.getVelocity();
		float facing = delegate.getFacing();
		float maxSpeed = getEffectiveMaxSpeed();
		// During a flameout, acceleration, braking and turning are all zero, so the ship keeps its
		// current velocity and spin.
		float accel = isFlamedOut() ? 0 : stats.getAcceleration().getModifiedValue();
		float decel = isFlamedOut() ? 0 : getDeceleration();

		Vector2f thrust = new Vector2f();
		if (accelerating) Vector2f.add(thrust, Utils.getUnitVector(facing), thrust);
		// Forward and strafe together give a thrust vector of length sqrt(1 + 0.25) = 1.12,
		// slightly above full forward thrust.
		if (acceleratingBackwards) Vector2f.add(thrust, scaled(Utils.getUnitVector(facing + 180), 0.5f), thrust);
		if (strafingLeft) Vector2f.add(thrust, scaled(Utils.getUnitVector(facing + 90), 0.5f), thrust);
		if (strafingRight) Vector2f.add(thrust, scaled(Utils.getUnitVector(facing - 90), 0.5f), thrust);
		vel.x += thrust.x * accel * amount;
		vel.y += thrust.y * accel * amount;

		float speed = vel.length();
		if (decelerating && speed > 0) {
			// Braking at deceleration 50 for 0.1 seconds takes 5 off the speed, never going below
			// zero.
			float newSpeed = Math.max(0, speed - decel * amount);
			vel.scale(newSpeed / speed);
			speed = newSpeed;
		}
		if (speed > maxSpeed && speed > 0) {
			// At speed 300 with a top speed of 200, deceleration 50, acceleration 100 and a 0.1
			// frame, the speed drops to 300 - 100 × 0.1 = 290 and never goes below the top speed.
			float newSpeed = Math.max(maxSpeed, speed - Math.max(decel, accel) * amount);
			vel.scale(newSpeed / speed);
		}

		float turnAccel = isFlamedOut() ? 0 : getTurnAcceleration();
		float maxTurn = getMaxTurnRate();
		float angVel = delegate.getAngularVelocity();
		// Turning left and right at once cancel out and count as no turn command.
		if (turningLeft != turningRight) {
			angVel += (turningLeft ? 1 : -1) * turnAccel * amount;
		} else if (angVel != 0) {
			// with no turn command, the turn slows to a stop
			float slowed = Math.max(0, Math.abs(angVel) - turnAccel * amount);
			angVel = Math.signum(angVel) * slowed;
		}
		if (Math.abs(angVel) > maxTurn) {
			// An over-fast turn slows by one step of turn acceleration per frame rather than
			// snapping down to the limit.
			angVel = Math.signum(angVel) * Math.max(maxTurn, Math.abs(angVel) - turnAccel * amount);
		}
		delegate.setAngularVelocity(angVel);

		thrusting = !isFlamedOut() && (accelerating || acceleratingBackwards || strafingLeft || strafingRight);
		accelerating = acceleratingBackwards = decelerating = false;
		turningLeft = turningRight = strafingLeft = strafingRight = false;
		// The boost lasts for one frame only.
		speedBoost = 0;
	}

	private static Vector2f scaled(Vector2f v, float f) {
		// Scales the given vector in place and returns that same vector.
		v.scale(f);
		return v;
	}

	/** Whether the last frame's commands thrust the ship. */
	public boolean isThrusting() {
		return thrusting;
	}

	/** True when the ship has engines and all of them are out. */
	public boolean isFlamedOut() {
		// A ship with no engine components is never counted as flamed out.
		if (engines.isEmpty()) return false;
		for (ShipEngine e : engines) {
			if (!e.isDisabled()) return false;
		}
		return true;
	}

	/** Top speed with this frame's boost. */
	public float getEffectiveMaxSpeed() {
		return stats.getMaxSpeed().getModifiedValue() + speedBoost;
	}

	/** Top speed without boosts. */
	public float getCruiseSpeed() {
		return stats.getMaxSpeed().getModifiedValue();
	}

	public float getMaxTurnRate() {
		return stats.getMaxTurnRate().getModifiedValue();
	}

	public float getTurnAcceleration() {
		return stats.getTurnAcceleration().getModifiedValue();
	}

	public float getDeceleration() {
		return stats.getDeceleration().getModifiedValue();
	}

	public ShipEntity getStats() {
		return stats;
	}

	public EngineDelegate getDelegate() {
		return delegate;
	}

	public List<ShipEngine> getEngines() {
		return engines;
	}
}
