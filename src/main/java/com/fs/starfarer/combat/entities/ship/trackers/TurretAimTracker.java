/*
 * Tracks a turret's facing relative to a rotating pivot, such as its ship, and turns it toward a
 * target within limits around a base facing. Each update picks a target angle: the target's
 * direction, the current facing, or the base facing once the idle delay has passed. It then steps
 * toward that angle and clamps the result. The facing is stored relative to the pivot and
 * converted to absolute by adding the pivot facing, so the turret turns with its pivot. turnRate
 * is the value handed to the Utils arc checks with the base facing, while arc sets the turn speed.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class TurretAimTracker {

	private float baseFacing;
	private float turnRate;
	private float arc; // this is actually acceleration/speed of turn when momentum mode is being used
	
	/**
	 * Seconds with no target before the turret swings back to its base facing.
	 */
	private float returnDelay = 15f;
	
	private PivotSource pivot;
	
	private float currentFacing;
	private float idleTime;
	
	private float targetFacing;
	
	private boolean aimed = false;
	
	private boolean usesMomentum = false;
	private float maxSpeed = 0f;
	private float angularVelocity = 0f;
	private float deceleration = 0f;
	
	private Vector2f pendingTarget = null;
	
	public TurretAimTracker(float baseFacing, float turnRate, float arc, PivotSource pivot) {
		this.baseFacing = baseFacing;
		this.turnRate = turnRate;
		this.arc = arc;
		this.pivot = pivot;
		// reset puts idleTime just past returnDelay, so a fresh turret with no target heads for
		// its base facing at once.
		reset();
		
		// maxSpeed and deceleration are derived from arc and are only used by the momentum branch
		// of update.
		maxSpeed = arc;
		deceleration = arc / 3f;
	}

	public float getArc() {
		return arc;
	}

	public void reset() {
		idleTime = returnDelay + 0.1f;
		currentFacing = baseFacing;
	}

	public boolean isAimed() {
		return aimed;
	}

	public void setArc(float arc) {
		this.arc = arc;
		maxSpeed = arc;
		deceleration = arc / 3f;
	}

	public float getAbsoluteFacing() {
		return Utils.normalizeAngle(currentFacing + pivot.getPivotFacing());
	}
	
	public Vector2f toWorldPoint(Vector2f point) {
		Vector2f loc = pivot.getPivotLocation();
		float ang = getAbsoluteFacing();
		float cos = (float) Math.cos(Math.toRadians(ang));
		float sin = (float) Math.sin(Math.toRadians(ang));

		Vector2f rotated = new Vector2f(loc);
		// Rotates the local point by the absolute facing in degrees and adds the pivot location.
		// toWorldPointRelative does the same from the relative pivot location.
		rotated.x += point.x * cos - point.y * sin;
		rotated.y += point.x * sin + point.y * cos;
		
		return rotated;
	}
	
	public Vector2f toWorldPointRelative(Vector2f point) {
		Vector2f loc = pivot.getRelativePivotLocation();
		float ang = getAbsoluteFacing();
		float cos = (float) Math.cos(Math.toRadians(ang));
		float sin = (float) Math.sin(Math.toRadians(ang));

		Vector2f rotated = new Vector2f(loc);
		rotated.x += point.x * cos - point.y * sin;
		rotated.y += point.x * sin + point.y * cos;
		
		return rotated;
	}
	
	public PivotSource getPivot() {
		return pivot;
	}
	
	public void setTarget(Vector2f target) {
		// Overrides the target passed to the next update, once.
		this.pendingTarget = target;
	}
	
	public void update(Vector2f target, float amount) {
		if (pendingTarget != null) {
			target = pendingTarget;
			pendingTarget = null;
		}
		Vector2f pivotLoc = pivot.getPivotLocation();
		float pivotFacing = pivot.getPivotFacing();
		float baseFacingAbsolute = baseFacing + pivotFacing;
		
		if (target == null) {
			idleTime += amount;
			if (idleTime > returnDelay) {
				targetFacing = baseFacingAbsolute;
			} else {
				// Within the idle delay the turret holds its current facing relative to the pivot.
				targetFacing = currentFacing + pivotFacing;
			}
		} else {
			idleTime = 0f;
			targetFacing = Utils.getAngle(Vector2f.sub(target, pivotLoc, new Vector2f()));
		}
		
		
		float currFacingAbsolute = currentFacing + pivotFacing;
		float effectiveTurnRate = turnRate;
		if (!usesMomentum) {
			float overallDir = Utils.getTurnDirectionWithinArc(currFacingAbsolute, targetFacing, baseFacingAbsolute, effectiveTurnRate);
			
			float pivotTurnRate = pivot.getPivotTurnRate() * 1f;
			// When the pivot turns opposite to the needed direction, the turret may turn faster to
			// keep up. With arc 30 and the pivot turning at 50 the other way, the speed is max(30,
			// 45), which is 45 per second; a pivot turning the same way, or an arc of 0 or less,
			// adds nothing.
			if (overallDir == Math.signum(pivotTurnRate) || arc <= 0) {
				pivotTurnRate = 0;
			}
			float addedTurnAmount = Math.max(arc, Math.abs(pivotTurnRate) - 5f) * amount;
			float tdiff = Utils.getAngleDiff(targetFacing, currFacingAbsolute);
			// Caps the step at the angle Utils reports as remaining, so the turret doesn't
			// overshoot.
			if (tdiff < addedTurnAmount) addedTurnAmount = tdiff;
			float newFacingAbsolute = currFacingAbsolute;
			newFacingAbsolute += addedTurnAmount * overallDir;
			
			float absoluteFacing = newFacingAbsolute;
			absoluteFacing = clampToArc(baseFacingAbsolute, absoluteFacing);
			setFacing(absoluteFacing, pivotFacing);
		} else {
			// In momentum mode, speed grows by maxSpeed times amount each tick toward the target
			// side and is capped at arc. Drag of up to arc / 3 per second is limited to the
			// current speed, so it can stop the turret but never reverse it.
			float addedTurnAmount = maxSpeed * amount * Utils.getTurnDirectionWithinArc(currFacingAbsolute, targetFacing, baseFacingAbsolute, effectiveTurnRate);
			angularVelocity += addedTurnAmount;
			if (Math.abs(angularVelocity) > arc) {
				angularVelocity = arc * Math.signum(angularVelocity);
			}
			float dec = deceleration;
			if (dec > Math.abs(angularVelocity)) {
				dec = Math.abs(angularVelocity);
			}
			angularVelocity += dec * amount * -1f * Math.signum(angularVelocity);
			float newAbsoluteFacing = currFacingAbsolute + angularVelocity * amount;
			newAbsoluteFacing = clampToArc(baseFacingAbsolute, newAbsoluteFacing);
			setFacing(newAbsoluteFacing, pivotFacing);
		}
	}
	
	private void setFacing(float facing, float pivotFacing) {
		currentFacing = Utils.normalizeAngle(facing - pivotFacing);
	}
	
	private float clampToArc(float baseFacing, float absoluteFacing) {
		// aimed is true only when the facing had to be clamped to the allowed range, and clamping
		// also stops any momentum.
		if (!Utils.isWithinArc(baseFacing, turnRate, absoluteFacing)) {
			absoluteFacing = Utils.clampAngleToArc(baseFacing, turnRate, absoluteFacing);
			angularVelocity = 0f;
			aimed = true;
		} else {
			aimed = false;
		}
		return absoluteFacing;
	}


	public static void main(String[] args) {
		Vector2f v = new Vector2f(-10, -10);
		Utils.normalizeVector(v);
		
		// acos gives 0 to 180 degrees, and the y < 0 branch maps vectors below the x axis to 180
		// to 360.
		float ang = (float)Math.toDegrees((float)Math.acos(v.x));
		if (v.y < 0) ang = 360 - ang;
		System.out.println(ang);
	}
	
	public static interface PivotSource {
		Vector2f getPivotLocation();
		Vector2f getRelativePivotLocation();
		float getPivotFacing();
		float getPivotTurnRate();
	}

	public void setTurnRate(float newTurnRate) {
		turnRate = newTurnRate;
	}

	public void setRelativeFacing(float newFacing) {
		// The argument is treated as an absolute facing and stored relative to the pivot's current
		// facing.
		currentFacing = Utils.normalizeAngle(newFacing - pivot.getPivotFacing());
	}
	
}
