/*
 * Keeps position, velocity, angle and age in protected fields that subclasses read when drawing.
 * advance moves all of them by one time step, and both getBrightness and isExpired are worked out
 * from age.
 */
package com.fs.graphics.particle;

/**
 * A particle that moves with its velocity and spins with its rotation speed (degrees per
 * second). Its brightness rises from 0 to 1 over the ramp-up period, then falls to 0 at its
 * maximum age, when it expires. Subclasses draw it.
 */
public class BaseParticle {

	protected float x, y, vx, vy;
	protected float angle, rotationSpeed;
	protected float age = 0, maxAge = 1, rampUpPeriod = 0;

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setVel(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public void setMaxAge(float maxAge) {
		this.maxAge = maxAge;
	}

	public void setRampUpPeriod(float rampUpPeriod) {
		this.rampUpPeriod = rampUpPeriod;
	}

	public void advance(float amount) {
		age += amount;
		x += vx * amount;
		y += vy * amount;
		angle += rotationSpeed * amount;
	}

	public boolean isExpired() {
		return age >= maxAge;
	}

	public float getBrightness() {
		// With rampUpPeriod 0.5 and maxAge 2, age 0.25 gives 0.5; past the ramp the fall starts
		// from 1, so age 1.25 gives 1 - 0.75 / 1.5 = 0.5. A zero ramp skips this branch while age
		// is not negative.
		if (age < rampUpPeriod) return age / rampUpPeriod;
		if (age >= maxAge) return 0;
		return 1f - (age - rampUpPeriod) / (maxAge - rampUpPeriod);
	}

	/**
	 * Draws the particle at its position; the base particle draws nothing.
	 */
	public void render() {
	}
}
