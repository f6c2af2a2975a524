/*
 * Decides, on a throttled timer, whether to fire the ship's system at a nearby enemy. It skips the
 * check while the system is active, cooling down or out of ammo. It then ignores the caller's
 * target and searches for its own within 1000 units, taking the nearest enemy first and the
 * nearest threat as a fallback. It fires only when the distance to that target sits inside a band
 * around its shield or hull edge.
 */
package com.fs.starfarer.combat.ai.system;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.ai.AIEvaluation;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class ProximitySystemAI implements SystemAI {
	
	private ShipwideAIFlags flags;

	private Ship ship;
	private final ThreatEvaluator threatEval;
	private IntervalTracker tracker = new IntervalTracker(0.15f, 0.3f);
	private ShipSystem system;
	private AIEvaluation shipAI;
	
	public ProximitySystemAI(Ship ship, ShipwideAIFlags flags, ThreatEvaluator threatEval) {
		this.flags = flags;
		this.ship = ship;
		this.threatEval = threatEval;
		system = ship.getSystem();
		shipAI = new AIEvaluation(ship);
	}

	
	public void advance(float amount, Vector2f location, Vector2f velocity, Ship target) {
		tracker.advance(amount);
		// The whole evaluation runs only on ticks where the tracker reports an elapsed interval.
		// Other frames do nothing.
		if (tracker.intervalElapsed()) {
			if (system.isActive()) return;
			if (system.getCooldownRemaining() > 0) return;
			if (system.isOutOfAmmo()) return;
			float range = 1000f;
			// The target passed in is overwritten here, so the caller's choice never affects this
			// system.
			target = AIUtils.findNearestEnemy(ship, false, range);
			// a wing leader with other members does not go after threats
			if (target == null && (ship.getWing() == null || 
									ship.getWing().getMembers().size() <= 1 || 
									!ship.getWing().isLeader(ship))) {
				target = AIUtils.findNearestThreat(ship, range);
			}
			if (target == null) return;
			
			// A shielded target is measured from its shield centre and shield radius instead of
			// its hull centre and collision radius. Either radius is padded by 75.
			Vector2f targetLocation = target.getLocation();
			float radius = target.getCollisionRadius() + 75f;
			if (target.getShield() != null) {
				targetLocation = target.getShield().getLocation();
				radius = target.getShield().getRadius() + 75f;
			}
			float dist = Utils.getDistance(targetLocation, ship.getLocation());
			// Example: with a shield radius of 100 the padded radius is 175, so the system fires
			// only when the distance is above 125 and below 575.
			if (dist < radius + 400f && dist > radius - 50f) {
				ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.USE_SYSTEM, null));
			}
		}
	}


	public ShipSystem getSystem() {
		return system;
	}




}
