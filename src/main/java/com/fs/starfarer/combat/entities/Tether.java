/*
 * Models a tether whose loose end follows a moving point and whose release progresses over a set
 * duration. Each update places the loose end up to length units back from the followed point along
 * the anchor vector, shortening that distance at retractRate once progress has begun. Progress
 * advances only after the delay or when finish is passed, and is capped at 1. The pull strength
 * combines the remaining progress with the stretch ratio.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class Tether {

	private Vector2f anchor;
	private Vector2f position;
	
	private float retractRate;
	private float length;
	private float elapsed = 0f;
	private float delay;
	
	private float stretch = 0f;
	private float progress = 0f;
	private float duration;
	
	private boolean slack = true;
	
	public Tether(Vector2f position, Vector2f anchor, float length, float retractionRate, float delay, float duration) {
		this.retractRate = retractionRate;
		this.anchor = anchor;
		// Position is copied, but the anchor vector is stored by reference.
		this.position = new Vector2f(position);
		this.length = length;
		this.delay = delay;
		this.duration = duration;
	}
	
	public void setAnchor(Vector2f anchor) {
		// Writes into the vector passed to the constructor, so whoever holds that vector sees the
		// change.
		this.anchor.set(anchor);
	}

	public boolean isDetached() {
		return false;
	}

	public void update(float amount, Vector2f bestGuessLoc, boolean finish) {
		elapsed += amount;
		
		float dist = Utils.getDistance(bestGuessLoc, position);
		
		// Once slack turns false it stays false.
		slack = slack && length > dist + 1f;
		// place the position back from bestGuessLoc along the anchor direction, retracting once progress has started
		if (dist != 0) {
			if (progress > 0) {
				// Example: a distance of 100 with amount 0.1 and rate 200 retracts to 80.
				dist -= amount * retractRate;
				if (dist < 0) dist = 0;
			}
			if (dist > length) dist = length;
			position.x = bestGuessLoc.x - anchor.x * dist;
			position.y = bestGuessLoc.y - anchor.y * dist;
		}
		
		if (length > 0) {
			stretch = dist / length;
		} else {
			stretch = 1;
		}
		
		if (elapsed >= delay || finish) {
			// Example: duration 2 with amount 0.5 adds 0.25 per call, so the tether completes
			// after four calls past the delay.
			progress += amount / duration;
		}
		// The cap makes the exact comparison in isComplete reachable.
		if (progress > 1) progress = 1;
	}

	public float getProgress() {
		return progress;
	}
	
	public float getPull() {
		// Example: progress 0.25 and stretch 0.8 give a pull of 0.6.
		return (1f - progress) * stretch;
	}

	public boolean isComplete() {
		if (progress == 1f) return true;
		return false;
	}

	public Vector2f getPosition() {
		return position;
	}

	public float getElapsed() {
		return elapsed;
	}

	public float getDelay() {
		return delay;
	}
}
