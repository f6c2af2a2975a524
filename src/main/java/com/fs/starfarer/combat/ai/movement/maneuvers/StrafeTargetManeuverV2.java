/*
 * Each frame the destination is a point on the standoff circle around the enemy, 10 degrees round
 * from the ship's current bearing. Chasing it circles the ship in the direction strafeSign fixed
 * at creation. The facing comes from the broadside aimer and the armor AI. While BACK_OFF holds
 * without DO_NOT_BACK_OFF, the standoff grows and BACKING_OFF is kept set until deactivate clears
 * it.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.ArmorFacingAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * A warship's fight: hold at attack range from the enemy while circling it slowly, and turn the
 * side with the most guns and the soundest armor toward it. While BACK_OFF is set it holds at
 * the edge of its own reach, or farther out at BACK_OFF_MIN_RANGE.
 */
public class StrafeTargetManeuverV2 extends NewManeuver {

	private final ArmorFacingAI armorAI;
	private final BroadsideAimer aimer;
	/**
	 * Picked once per maneuver, so the circling direction doesn't flip between frames.
	 */
	private final float strafeSign = Math.random() < 0.5 ? -1f : 1f;

	public StrafeTargetManeuverV2(Ship ship, Ship target, Maneuver.ManeuverHost host, ArmorFacingAI armorAI, BroadsideAimer aimer) {
		super(ship, target, host);
		this.armorAI = armorAI;
		this.aimer = aimer;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// Re-set every frame while backing off, so it only stays on while this code keeps renewing
		// it.
		if (isBackingOff()) host.getAIFlags().setFlag(AIFlags.BACKING_OFF, 0.5f);
	}

	private boolean isBackingOff() {
		ShipwideAIFlags flags = host.getAIFlags();
		return flags.hasFlag(AIFlags.BACK_OFF) && !flags.hasFlag(AIFlags.DO_NOT_BACK_OFF);
	}

	private float getStandoff() {
		// Example: attack range 1000, own radius 100 and enemy radius 200 give 900 + 100 + 150 =
		// 1150.
		float range = host.getAttackAI().getAttackRange() * 0.9f + ship.getCollisionRadius() + target.getCollisionRadius() * 0.75f;
		if (isBackingOff()) {
			// fight from the edge of the ship's own reach
			range = Math.max(range, host.getAttackAI().getEngagementRange() + AIUtils.getTargetRadius(ship.getLocation(), target, true) +
					ship.getCollisionRadius() * 0.75f);
			// Only a Float value raises the range; any other object, or none, is ignored.
			Object min = host.getAIFlags().getCustom(AIFlags.BACK_OFF_MIN_RANGE);
			if (min instanceof Float) range = Math.max(range, (Float) min);
		}
		return range;
	}

	@Override
	protected Vector2f getDestination() {
		Vector2f away = Utils.normalize(Utils.subtract(ship.getLocation(), target.getLocation()));
		away = Utils.rotate(away, 10f * strafeSign);
		away.scale(getStandoff());
		return Vector2f.add(target.getLocation(), away, away);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		host.getAIFlags().unsetFlag(AIFlags.BACKING_OFF);
	}

	/**
	 * The facing that puts the best broadside on the enemy, turned by up to 30 degrees toward
	 * sounder armor.
	 */
	@Override
	public float getProgress() {
		float toTarget = Utils.getAngle(ship.getLocation(), target.getLocation());
		float facing = toTarget;
		if (aimer != null) {
			// aim runs on every call, before its turn queries and angle are read.
			aimer.aim(ship, target, host);
			if (aimer.shouldTurnRight()) facing -= aimer.getAbsoluteAngle();
			if (aimer.shouldTurnLeft()) facing += aimer.getAbsoluteAngle();
		}
		if (armorAI != null) {
			// The armor correction is added on top of the broadside turn, not instead of it.
			facing += Utils.shortestAngle(armorAI.findBestArmorAngle(toTarget, 60f), toTarget);
		}
		return Utils.normalizeAngle(facing);
	}
}
