/*
 * Estimates the chance that a burst hits a ship. It leads the target's motion relative to the
 * shooter over the shot's flight time and scores the predicted miss distance against the target's
 * radius.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.GeometryUtil;

import org.lwjgl.util.vector.Vector2f;

/**
 * Aiming estimates for weapons.
 */
public class AimUtils {

	/**
	 * The chance, 0 to 1, that shots fired from one point toward another hit the target: where the
	 * target will be once the shots arrive (its motion relative to the firing ship, whose speed the
	 * shots carry), and how far that is off the line of fire; a longer burst forgives more.
	 */
	public static float estimateHitChance(Ship ship, Ship target, Vector2f from, Vector2f to, float projectileSpeed, float burstDuration, float range) {
		if (target == null) return 0f;
		float dist = Utils.getDistance(from, target.getLocation());
		if (dist > range + target.getCollisionRadius()) return 0f;
		// A projectile speed of zero means no flight time, so the target is scored where it
		// stands.
		float time = projectileSpeed > 0 ? dist / projectileSpeed : 0f;
		Vector2f relVel = Utils.subtract(target.getVelocity(), ship.getVelocity());
		Vector2f predicted = new Vector2f(target.getLocation().x + relVel.x * time, target.getLocation().y + relVel.y * time);
		Vector2f foot = GeometryUtil.projectPoint(from, to, predicted);
		// A negative dot means the predicted position is behind the firing point along the line of
		// fire, which scores as no chance.
		if (Vector2f.dot(Utils.subtract(foot, from), Utils.subtract(to, from)) < 0) return 0f;
		float miss = Utils.getDistance(foot, predicted);
		float radius = AIUtils.getTargetRadius(from, target, true);
		if (miss <= radius) return 1f;
		float drift = relVel.length() * burstDuration;
		// Example: radius 50, miss 100, relative speed 100 and burst 0.5 s give a drift of 50, so
		// the chance is 1 − 50/100 = 0.5. It reaches 0 once the miss exceeds 2·radius + drift.
		return Math.max(0f, 1f - (miss - radius) / (radius + drift));
	}
}
