/*
 * The setters store the wished heading, speed fraction, facing and flags; they persist until set
 * again. advance reads them every frame and first turns the ship. It then compares the wished
 * velocity (the heading at speedFraction of the effective max speed) with the actual velocity.
 * Finally it gives thrust and strafe commands along the difference.
 */
package com.fs.starfarer.combat.ai.movement;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Steers by comparing the wished velocity with the ship's: thrust and strafe along the
 * difference, and turn toward the wished facing, braking the turn in time.
 */
public class BasicEngineAI implements EngineAI {

	private Ship ship;
	private float heading = 0f;
	private float speedFraction = 0f;
	/**
	 * Float.MAX_VALUE is the no-wish value described in EngineAI.
	 */
	private float facing = Float.MAX_VALUE;
	private boolean avoidingCollision = false;
	private boolean alwaysAccelerate = false;

	public BasicEngineAI(Ship ship) {
		this.ship = ship;
	}

	public void setDesiredHeading(float angle, float speedFraction) {
		this.heading = angle;
		this.speedFraction = speedFraction;
	}

	public void setDesiredFacing(float facing) {
		this.facing = facing;
	}

	public void setAvoidingCollision(boolean avoidingCollision) {
		this.avoidingCollision = avoidingCollision;
	}

	public void setAlwaysAccelerate(boolean alwaysAccelerate) {
		this.alwaysAccelerate = alwaysAccelerate;
	}

	public void advance(float amount) {
		float maxSpeed = ship.getEngineController().getEffectiveMaxSpeed();
		float wantFacing = facing;
		if (wantFacing == Float.MAX_VALUE) {
			// With no wished facing, a moving ship faces its heading and a stopping ship keeps its
			// current facing.
			wantFacing = speedFraction > 0 ? heading : ship.getFacing();
		}
		turnToward(wantFacing);

		Vector2f desired = Utils.getUnitVector(heading);
		desired.scale(maxSpeed * speedFraction);
		Vector2f error = Utils.subtract(desired, ship.getVelocity());
		// ignore errors under 5% of top speed, 1% while dodging
		float threshold = maxSpeed * (avoidingCollision ? 0.01f : 0.05f);
		// A zero or negative speed fraction only brakes and skips the thrust and strafe steps.
		// Once under the threshold, no command is given.
		if (speedFraction <= 0 && error.length() > threshold) {
			give(Ship.ShipCommandType.DECELERATE);
			return;
		}
		// forward and left split the error along and across the facing, with +90 degrees taken as
		// left.
		float forward = Vector2f.dot(error, Utils.getUnitVector(ship.getFacing()));
		float left = Vector2f.dot(error, Utils.getUnitVector(ship.getFacing() + 90f));
		// full throttle when asked, unless the wished velocity is behind: a ship bound to stop brakes
		if (forward > threshold || (alwaysAccelerate && forward > -threshold)) {
			give(Ship.ShipCommandType.ACCELERATE);
		} else if (forward < -threshold) {
			give(Ship.ShipCommandType.ACCELERATE_BACKWARDS);
		}
		if (left > threshold) {
			give(Ship.ShipCommandType.STRAFE_LEFT);
		} else if (left < -threshold) {
			give(Ship.ShipCommandType.STRAFE_RIGHT);
		}
	}

	/**
	 * Turns toward the angle, or against the spin once it would overshoot; counter-clockwise is
	 * left.
	 */
	private void turnToward(float angle) {
		float delta = Utils.shortestAngle(ship.getFacing(), angle);
		float spin = ship.getAngularVelocity();
		// The brake angle is spin squared over twice the turn acceleration. Example: spin 60 with
		// acceleration 120 gives 3600 / 240 = 15 degrees.
		float brake = spin * spin / (2f * Math.max(1f, ship.getEngineController().getTurnAcceleration()));
		// Within half a degree and nearly still, no turn command is given.
		if (Math.abs(delta) < 0.5f && Math.abs(spin) < 1f) return;
		boolean left = delta > 0;
		if (Math.signum(spin) == Math.signum(delta) && Math.abs(delta) <= brake) {
			left = !left;
		}
		give(left ? Ship.ShipCommandType.TURN_LEFT : Ship.ShipCommandType.TURN_RIGHT);
	}

	private void give(Ship.ShipCommandType type) {
		ship.giveCommand(new Ship.ShipCommand(type, null));
	}
}
