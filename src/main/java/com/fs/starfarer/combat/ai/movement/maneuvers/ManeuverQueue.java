package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;

import java.util.ArrayList;
import java.util.List;

public class ManeuverQueue {

	private class ManeuverEntry {
		private Maneuver maneuver;
		/**
		 * A time budget. The entry finishes only once elapsed strictly exceeds it, and the
		 * maneuver's own isComplete is never consulted.
		 */
		private float duration;
		private float elapsed;
		private boolean finished = false;
		public ManeuverEntry(Maneuver maneuver, float duration) {
			this.maneuver = maneuver;
			this.duration = duration;
			this.elapsed = 0f;
		}
		public void advance(float amount) {
			maneuver.advance(amount);
			elapsed += amount;
			// For example, with a duration of 2 and steps of 1, elapsed reaches 2 after two steps
			// without finishing; the third step finishes it.
			if (elapsed > duration) {
				finished = true;
			}
		}
		public boolean isFinished() {
			return finished;
		}
		public Maneuver getManeuver() {
			return maneuver;
		}
	}
	
	/**
	 * Waiting maneuvers only; the running one has already been removed into current.
	 */
	private List<ManeuverEntry> entries = new ArrayList<ManeuverEntry>();
	private ManeuverEntry current = null;
	private Ship ship;
	
	public ManeuverQueue(Ship ship) {
		super();
		this.ship = ship;
	}

	public float getRemainingTime() {
		// Because waiting entries have not been advanced, this is the sum of their budgets. The
		// running maneuver's remaining time is not included.
		float duration = 0f;
		for (ManeuverEntry entry : entries) {
			duration += entry.duration - entry.elapsed;
		}
		return duration;
	}
	
	public void enqueue(Maneuver maneuver, float duration) {
		entries.add(new ManeuverEntry(maneuver, duration));
		// When the queue is empty, the new maneuver becomes current at once instead of waiting for
		// the next advance.
		if (current == null) {
			current = entries.remove(0);
		}
	}
	
	public void advance(float amount) {
		if (current != null && current.isFinished()) {
			current = null;
		}
		
		if (current == null && entries.isEmpty()) return;
		
		if (current == null) {
			current = entries.remove(0);
		}
		
		current.advance(amount);
		
		if (current != null && current.isFinished()) {
			// The tag lasts one unit of time and carries the finished maneuver's target, so other
			// AI parts can still see it after current is cleared.
			if (current.getManeuver() instanceof StrafeTargetManeuverV2 ||
				current.getManeuver() instanceof NewManeuver || 
				current.getManeuver() instanceof AttackRunManeuver) {
				ship.getAIFlags().setFlag(AIFlags.MANEUVER_TARGET, 1f, current.getManeuver().getTarget());
			}
			current = null;
		}
	}

	public void clear() {
		entries.clear();
		current = null;
	}

	/**
	 * Only the maneuver is told to deactivate. It stays current and keeps being advanced until its
	 * time budget runs out.
	 */
	public void deactivateCurrent() {
		if (current == null) return;
		current.getManeuver().deactivate();
	}
	

	public float getCurrentDuration() {
		// Float.MAX_VALUE signals that nothing is running; the same goes for getCurrentProgress.
		if (current == null) return Float.MAX_VALUE;
		return current.getManeuver().getDuration();
	}
	
	public float getCurrentProgress() {
		if (current == null) return Float.MAX_VALUE;
		return current.getManeuver().getProgress();
	}

	/**
	 * Reports the maneuver's own view of completion, which the queue ignores when deciding to move
	 * on.
	 */
	public boolean isCurrentComplete() {
		if (current == null) return false;
		return current.getManeuver().isComplete();
	}
	
	public CollidableEntity getCurrentTarget() {
		return current == null ? null : current.getManeuver().getTarget();
	}
	
	public Maneuver getCurrentManeuver() {
		return current == null ? null : current.getManeuver();
	}
	
	public boolean isIdle() {
		if (current == null && entries.isEmpty()) return true;
		return false;
	}
	
}
