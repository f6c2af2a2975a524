/*
 * On each frame the wing gives the ship's slot as the destination, and the leader's velocity is
 * added so the ship keeps pace. The maneuver completes when the leader is missing, dead, or is the
 * ship itself.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * Flies in the wing's formation slot behind its leader, facing as the leader faces.
 */
public class FollowLeaderManeuver extends MoveToManeuver {

	private final FighterWing wing;

	public FollowLeaderManeuver(Ship ship, FighterWing wing, Maneuver.ManeuverHost host) {
		super(ship, null, host);
		this.wing = wing;
	}

	@Override
	protected Vector2f getDestination() {
		return wing.getDesiredLocationFor(ship, false);
	}

	@Override
	protected Vector2f getDestinationVelocity() {
		// No null check here: the base advance returns before steering once isComplete is true, so
		// this is reached only while a leader exists.
		return new Vector2f(wing.getLeader().getVelocity());
	}

	@Override
	public boolean isComplete() {
		return wing.getLeader() == null || wing.getLeader() == ship || !wing.getLeader().isAlive();
	}

	@Override
	public float getProgress() {
		return isComplete() ? UNLIMITED : wing.getLeader().getFacing();
	}

	@Override
	public CollidableEntity getTarget() {
		return wing.getLeader();
	}
}
