/*
 * Picks the ship's turn that brings the most weapon weight to bear on a target. computeAim stores
 * the ship and target, then asks findBroadsideFacing for a relative angle and turns it into
 * on-target and turn-left or turn-right flags. findBroadsideFacing reads the ship field, so
 * computeAim or aim must run first. It samples headings in 10-degree steps and scores each one
 * with computeBroadsideScore against a point scanDistance out along it. It keeps the best score on
 * each half and settles ties with a side preference held in the ship's AI flags.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

public class BroadsideAimer {
	
	private boolean onTarget = false;
	private boolean needsTurnRight = false;
	private boolean needsTurnLeft = false;
	private float lastFacingDelta = 0f;
	private float arcWidth = 0f;
	private float angleOffset = 0f;
	private Ship ship;
	private Ship target;
	private float relativeAngle = 0f;
	
	public void aim(Ship source, Ship target, Maneuver.ManeuverHost host) {
		// The attack AI's range becomes the scan distance.
		computeAim(source, target, host.getAttackAI().getRange());
	}
	
	public void computeAim(Ship source, Ship target, float range) {
		this.ship = source;
		this.target = target;
		if (target == null) return;
		relativeAngle = findBroadsideFacing(1f, range);
		
		// Turns the 0..360 result into a signed angle, so 350 becomes -10.
		if (relativeAngle > 180f) {
			relativeAngle = -1f * (360f - relativeAngle);
		}
		float maxAngle = 15f;
		
		// Frigates get a 5-degree tolerance and other hulls 10. At -8, a frigate gets
		// needsTurnLeft while a larger ship counts as on target.
		float onTargetArc = 5f;
		if (!source.isFrigate()) {
			onTargetArc = 10f;
		}
		onTarget = Math.abs(relativeAngle) <= onTargetArc;
		needsTurnRight = relativeAngle > onTargetArc;
		needsTurnLeft = relativeAngle < -onTargetArc;
		if (onTarget) {
			needsTurnLeft = false;
			needsTurnRight = false;
		}

	}

	public boolean isOnTarget() {
		return onTarget;
	}
	
	public boolean shouldTurnRight() {
		return needsTurnRight;
	}

	public boolean shouldTurnLeft() {
		return needsTurnLeft;
	}

	public float getAbsoluteAngle() {
		return Math.abs(relativeAngle);
	}

	public float findBroadsideFacing(float time, float scanDistance) {
		// A coin flip is used only when neither preference flag is set. In that case the chosen
		// side is written as a flag lasting 30 to 60, so later calls keep the same side until the
		// flag expires.
		boolean preferLeft = (float) Math.random() > 0.5f;
		if (ship.getAIFlags().hasFlag(AIFlags.PREFER_LEFT_BROADSIDE)) {
			preferLeft = true;
		} else if (ship.getAIFlags().hasFlag(AIFlags.PREFER_RIGHT_BROADSIDE)) {
			preferLeft = false;
		} else {
			float preferDuration = 30f;
			preferDuration += (float) Math.random() * 30f;
			if (preferLeft) {
				ship.getAIFlags().setFlag(AIFlags.PREFER_LEFT_BROADSIDE, preferDuration);
			} else {
				ship.getAIFlags().setFlag(AIFlags.PREFER_RIGHT_BROADSIDE, preferDuration);
			}
		}
				
		// The max* trackers cover the left half (relative angle below 180) and the secondary*
		// trackers cover the right half.
		float maxValue = 0f;
		float maxAngle = ship.getFacing();
		float maxDelta = Float.MAX_VALUE;
		float secondaryValue = 0f;
		float secondaryAngle = ship.getFacing();
		float secondaryDelta = Float.MAX_VALUE;
		 
		boolean first = true;
		 
		// the traversal starts and ends facing forward
		for (float facing = ship.getFacing(); facing <= ship.getFacing() + 360f; facing += 10f) {
			float normalized = Utils.normalizeAngle(facing);
			float relAngle = Utils.normalizeAngle(facing - ship.getFacing());
			boolean left = relAngle < 180f;
			// Straight ahead is sampled at both the start and the end of the sweep. The first
			// sample is scored for the left half and the last for the right half.
			if (relAngle == 0f && !first) left = false;
			first = false;
			// By default, relative angles strictly between 100 and 260 are skipped. With a front
			// shield of arc 180, the front side is 160 wide, so only angles within 80 of the nose
			// are kept. An arc of 20 or less leaves only straight ahead.
			boolean backside = relAngle > 100f && relAngle < 260f;
			if (ship.getShield() != null && ship.getShield().isFront()) {
				// a front shield's arc, less 20 degrees, counts as the front side
				float forwardShieldArc = Math.max(0f, ship.getShield().getArc() - 20f);
				backside = relAngle > forwardShieldArc / 2f && relAngle < 360f - forwardShieldArc / 2f;
			}
			if (relAngle == 0f) backside = false;
			if (backside) continue;
			
			// The sample point lies scanDistance from the ship along the candidate heading.
			Vector2f turnCenter = Utils.getUnitVector(normalized);
			turnCenter.scale(scanDistance);
			Vector2f.add(turnCenter, ship.getLocation(), turnCenter);

			float value = computeBroadsideScore(turnCenter, time);
			
			if (left) {
				// A higher score replaces the best. An equal score replaces it only if the heading
				// is closer to the current facing.
				if (value >= maxValue) {
					float delta = Utils.getAngleDiff(normalized, ship.getFacing());
					if (value > maxValue || delta < maxDelta) {
						maxAngle = normalized;
						maxValue = value;
						maxDelta = delta;
					}
				}
			} else {
				if (value >= secondaryValue) {
					float delta = Utils.getAngleDiff(normalized, ship.getFacing());
					if (value > secondaryValue || delta < secondaryDelta) {
						secondaryAngle = normalized;
						secondaryValue = value;
						secondaryDelta = delta;
					}
				}
			}
		}
		 
		// With no positive score on either side there is nothing to turn toward, so the result is
		// 0.
		if (maxValue <= 0f && secondaryValue <= 0f) return 0f;

		if (maxValue > secondaryValue) {			
			return Utils.normalizeAngle(maxAngle - ship.getFacing());
		} else if (maxValue < secondaryValue) {			
			return Utils.normalizeAngle(secondaryAngle - ship.getFacing());
		} else if (preferLeft && maxValue > 0f) {
			return Utils.normalizeAngle(maxAngle - ship.getFacing());						
		} else if (!preferLeft && secondaryValue > 0f) {
			return Utils.normalizeAngle(secondaryAngle - ship.getFacing());			
		} else {
			return 0f;
		}
	}
	
	
	/**
	 * Sums the weights of the weapons that could reach the sample point. The time argument both
	 * widens each weapon's arc and stretches its range.
	 */
	private float computeBroadsideScore(Vector2f turnCenter, float time) {
		float value = 0f;
		
		// The target counts as vulnerable when it is overloaded or venting and the overload lasts
		// more than 3 or the vent more than 4. It also counts as vulnerable if it has neither a
		// shield nor a phase cloak.
		boolean vulnerableTarget = (target != null && target.getFluxTracker().isOverloadedOrVenting()) &&
								   (target.getFluxTracker().getOverloadTimeRemaining() > 3f ||
								   target.getFluxTracker().getTimeToVent() > 4f);

		vulnerableTarget |= target != null && target.getShield() == null && target.getPhaseCloak() == null;
		
		// Only weapon groups 0 to 4 are examined.
		for (int i = 0; i < 5; i++) {
			WeaponGroup group = ship.getWeaponGroup(i);
			if (group == null) continue;
			for (Weapon weapon : group.getWeapons()) {
				if (weapon.isDisabled()) continue;
				if (weapon.getAmmo() <= 0) continue;
				if (weapon.getCooldownRemaining() > 5f) continue;
				Vector2f rel = weapon.getSlot().computePosition(ship);
				float dist = Utils.getDistance(rel, turnCenter);
				
				// Missiles marked DO_NOT_AIM, or guided-poor missiles mounted more than 5 degrees
				// off-axis, are skipped. Non-missile DO_NOT_AIM weapons instead count as always
				// able to hit.
				boolean isPDok = weapon.getType() == WeaponType.MISSILE && Math.abs(weapon.getSlot().getAngle()) > 5f && 
							weapon.hasAIHint(AIHints.GUIDED_POOR);
				boolean noAim = weapon.hasAIHint(AIHints.DO_NOT_AIM) || isPDok;
				
				if (weapon.getType() == WeaponType.MISSILE && noAim) continue;
				
				float effectivePD = 2f * time;
				float totalDuration = effectivePD;
				float length = 6.2831855f * dist;
				
				// The angle swept along a circle of radius dist by a 2*time arc length. With dist
				// 100 and time 1 this is 2/628.3*360, about 1.15 degrees. Hardpoints add 20 more.
				float arc = (totalDuration / length) * 360f;
				if (weapon.getSlot().isHardpoint()) {
					arc += 20f;
				}
				float distance = Utils.getDistance(rel, turnCenter);
				float crad = ship.getCollisionRadius();
				float angle = weapon.getSlot().computeMidArcAngle(ship);
				// Weapons whose mid-arc points within 15 degrees of the ship's facing get 300 of
				// extra reach on top of the collision radius.
				if (Utils.getAngleDiff(angle, ship.getFacing()) < 15f) {
					crad += 300f;
				}
				boolean canHit = noAim;
				if (canHit ||
						(Utils.isInArc(angle, 
											   weapon.getSlot().getArc() + arc,
											   rel, turnCenter) &&
						distance <= weapon.getRange() + time * 0.75f + crad)) {
					float curr = 1f;
					// Small weapons weigh 1, medium 3 and large 7; any other size keeps 1.
					switch (weapon.getSize()) {
					case SMALL:
						curr = 1f;
						break;
					case MEDIUM:
						curr = 3f;
						break;
					case LARGE:
						curr = 7f;
						break;
					}
					// Turreted PD counts for nothing and hardpoint PD for half. PD_ONLY weapons
					// count for nothing.
					if (weapon.hasAIHint(AIHints.PD)) {
						if (!weapon.getSlot().isHardpoint()) {
							curr *= 0f;
						} else {
							curr *= 0.5f;
						}
					}
					if (weapon.hasAIHint(AIHints.PD_ONLY)) curr *= 0f;
					// EMP-heavy weapons get a 1.5x bonus against a vulnerable target. A medium
					// weapon (weight 3) needs more than 30 EMP per second to qualify.
					if (weapon.getSpec().getDerivedStats().getEmpPerSecond() > curr * 10f && vulnerableTarget) {
						curr *= 1.5f;
					}
					value += curr;
				}
			}
		}
		return value;
	}
	
	public static class BroadsideTarget {
		public Ship ship;
		public float value;
		
	}
}
