/*
 * getDestination switches between approach and pass. Once inside half the run range, the ship
 * flies on along its facing, range ahead, until it is beyond range; then it approaches again. With
 * stopAtDestination false, MoveToManeuver's steer aims straight at the point without slowing. The
 * passing flag changes only inside getDestination, so getProgress sees the state left by its last
 * call.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.ai.WingSpreadAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * A fighter's pass at an enemy: close in, away from the other wings while the wing spreads, fly
 * on through past the enemy and come round again once range away. With no enemy, the run goes
 * to the carrier's fighter waypoint and ends within 500 of it.
 */
public class AttackRunManeuver extends NewManeuver {

	private final float range;
	private final WingSpreadAI spreadAI;
	private boolean passing = false;

	public AttackRunManeuver(Ship ship, Ship target, float range, float speed, WingSpreadAI spreadAI, Maneuver.ManeuverHost host) {
		super(ship, target, host);
		this.range = range;
		this.spreadAI = spreadAI;
		stopAtDestination = false;
	}

	@Override
	protected Vector2f getDestination() {
		if (target == null) return getWaypoint();
		float dist = Utils.getDistance(ship.getLocation(), target.getLocation());
		// The thresholds differ on purpose. Example: with range 1000, passing starts within 500
		// and ends beyond 1000, so the ship does not flip between states.
		if (!passing && dist < range * 0.5f) passing = true;
		if (passing && dist > range) passing = false;
		if (passing) {
			Vector2f on = Utils.getUnitVector(ship.getFacing());
			on.scale(range);
			return Vector2f.add(ship.getLocation(), on, on);
		}
		Vector2f dest = new Vector2f(target.getLocation());
		if (spreadAI != null && spreadAI.isSpreading()) {
			// the spread angle points at the other wings: come in from the far side
			Vector2f side = Utils.getUnitVector(spreadAI.getSpreadAngle() + 180f);
			// The sideways shift is the spread strength times half the run range.
			side.scale(spreadAI.getSpreadStrength() * range * 0.5f);
			Vector2f.add(dest, side, dest);
		}
		return dest;
	}

	private Vector2f getWaypoint() {
		if (ship.getWing() != null && ship.getWing().getSourceShip() != null &&
				ship.getWing().getSourceShip().getFighterWaypoint() != null) {
			return ship.getWing().getSourceShip().getFighterWaypoint();
		}
		// With no waypoint, the ship's own location is returned, so isComplete is true at once.
		return ship.getLocation();
	}

	@Override
	public boolean isComplete() {
		if (target == null) return Utils.getDistance(ship.getLocation(), getWaypoint()) < 500f;
		return super.isComplete();
	}

	/**
	 * Faces the enemy inside run range, else where it heads.
	 */
	@Override
	public float getProgress() {
		if (target == null || passing || Utils.getDistance(ship.getLocation(), target.getLocation()) > range) return UNLIMITED;
		return super.getProgress();
	}
}
