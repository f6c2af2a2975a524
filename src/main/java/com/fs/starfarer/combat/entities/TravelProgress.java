/*
 * Steps a point toward the vector passed as velocity, which advance treats as a second point, at a
 * fixed speed plus a constant offset drift. It also runs a 0-to-1 progress timer. The position and
 * velocity vectors belong to the caller and change in place; offset is copied. Progress grows once
 * travelled reaches threshold, or on any step called with noVel.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class TravelProgress {
	private Vector2f position;
	private Vector2f velocity;
	private float length;
	private float speed;
	private float travelled = 0;
	private float threshold;
	private float progress = 0;
	private float duration;
	private Vector2f offset;
	private boolean active = true;
	private Vector2f lastDelta = new Vector2f();
	
	public TravelProgress(Vector2f position,
						  Vector2f velocity,
						  float length,
						  float speed,
						  float threshold,
						  float duration,
						  Vector2f offset) {
		this.position = position;
		this.velocity = velocity;
		this.length = length;
		this.speed = speed;
		this.threshold = threshold;
		this.duration = duration;
		this.offset = new Vector2f(offset);
	}

	public boolean isActive() {
		return active;
	}
	
	public void advance(float amount, boolean noVel) {
		// Returning on zero also keeps the divisions by amount below from running with zero.
		if (amount == 0) return;
		float dist = Utils.getDistance(position, velocity);
		// While travelled is still zero, the step seeds it with the current gap, so threshold
		// counts that gap plus all raw travel.
		if (travelled == 0) {
			travelled += dist;
		}
		// Once the gap reaches length - 1, this latches false.
		active = ((dist + 1f < length) && active);
		
		Vector2f angle = Utils.getUnitVector(Utils.getAngle(position, velocity));
		
		float toTravel = speed * amount;
		float rawTravel = toTravel;
		// Before progress starts, movement inside length is absorbed. With speed 100 and amount
		// 0.1 (toTravel 10) and length 100, a gap of 85 moves 0 and a gap of 95 moves 5.
		if (dist < length) {
			if (progress == 0) {
				if (dist + toTravel <= length) {
					toTravel = 0;
				} else {
					toTravel -= length - dist;
				}
			}
		}
		
		travelled += rawTravel;				

		position.x += angle.x * toTravel + amount * offset.x;
		position.y += angle.y * toTravel + amount * offset.y;
		
		// lastDelta is a rate per unit of amount built from the unclamped travel, so it can exceed
		// the actual position change.
		lastDelta.x = angle.x * rawTravel / amount + offset.x;
		lastDelta.y = angle.y * rawTravel / amount + offset.y;
		
		if (!noVel) {
			velocity.x += lastDelta.x * amount;
			velocity.y += lastDelta.y * amount;
		}
		
		if (travelled >= threshold || noVel) {
			progress += amount / duration;
		}
		// With duration 2 and steps of 0.5, progress reaches exactly 1 after four steps; the clamp
		// lets isComplete's exact check succeed.
		if (progress > 1) progress = 1;
	}
	
	
	
	public Vector2f getOffset() {
		return offset;
	}

	public float getProgress() {
		return progress;
	}
	
	public float getRemaining() {
		return 1f - progress;
	}


	public boolean isComplete() {
		return progress == 1;
	}


	public boolean hasStarted() {
		return progress > 0;
	}


	public float getTravelled() {
		return travelled;
	}


	public Vector2f getPosition() {
		return position;
	}


	public Vector2f getVelocity() {
		return velocity;
	}

	public Vector2f getLastDelta() {
		return lastDelta;
	}
}
