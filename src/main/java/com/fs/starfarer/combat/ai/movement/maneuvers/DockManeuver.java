/*
 * Each advance lands the ship once it is within its radius plus 25 of the bay, unless it is
 * already landing or the carrier is a hulk. It then steers through MoveToManeuver toward the bay,
 * adding the carrier's velocity so the ship moves with it. The host is the ship's own AI only when
 * that AI is a ManeuverHost. Otherwise the host is null, and the base advance never steers.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LandingBay;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Brings a fighter onto its carrier's bay, moving with the carrier, and lands it there.
 */
public class DockManeuver extends MoveToManeuver {

	private final Ship carrier;
	private final LandingBay bay;

	public DockManeuver(Ship ship, Ship carrier, LandingBay bay) {
		super(ship, null, ship.getAI() instanceof Maneuver.ManeuverHost ? (Maneuver.ManeuverHost) ship.getAI() : null);
		this.carrier = carrier;
		this.bay = bay;
	}

	@Override
	public void advance(float amount) {
		if (!ship.isLanding() && !carrier.isHulk() &&
				Utils.getDistance(ship.getLocation(), bay.getLocation()) < ship.getCollisionRadius() + 25f) {
			bay.land(ship);
		}
		super.advance(amount);
	}

	@Override
	protected Vector2f getDestination() {
		return bay.getLocation();
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		return new Vector2f(carrier.getVelocity());
	}

	/**
	 * Done once landing has begun, or when the carrier is lost.
	 */
	@Override
	public boolean isComplete() {
		return ship.isLanding() || carrier.isHulk();
	}

	@Override
	public float getProgress() {
		// The wished facing is the carrier's.
		return carrier.getFacing();
	}

	@Override
	public CollidableEntity getTarget() {
		return null;
	}
}
