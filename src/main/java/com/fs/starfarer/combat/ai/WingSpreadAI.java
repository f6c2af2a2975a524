/*
 * Decides, for the leader of a fighter wing, whether the wing should spread and in which
 * direction. Every 0.25 to 0.5 s it adds up unit vectors pointing from the leader toward nearby
 * friendly wings with other leaders. It also adds one toward the nearest point on the line from
 * the wing's source ship to its maneuver target, each weighted by closeness. Callers read
 * isSpreading, getSpreadAngle and getSpreadStrength after advance. When the sum vanishes while
 * spreading, the FINISHED_SPREADING flag is set, and it suppresses all updates until it clears.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.GeometryUtil;

import org.lwjgl.util.vector.Vector2f;

public class WingSpreadAI {

	private Ship ship;
	private FighterWing wing;
	private IntervalTracker updateTracker = new IntervalTracker(0.25f, 0.5f);
	
	private final ShipwideAIFlags flags;
	private final String tag;
	
	private boolean spreading = false;
	private float spreadAngle = 0f;
	private float spreadStrength = 0f;
	
	public WingSpreadAI(Ship ship, ShipwideAIFlags flags, String tag) {
		this.ship = ship;
		this.flags = flags;
		this.tag = tag;

		wing = ship.getWing();
		
		// Forcing the interval makes the first advance compute at once instead of waiting up to
		// half a second.
		updateTracker.forceIntervalElapsed();
	}
	
	public void advance(float amount) {
		
		// While the flag holds, spreading reads false, but the angle and strength keep their last
		// values.
		if (flags.hasFlag(AIFlags.FINISHED_SPREADING)) {
			spreading = false;
			return;
		}
		
		if (wing == null) return;

		updateTracker.advance(amount);
		if (!updateTracker.intervalElapsed()) return;
		
		// Only the leader computes. For other members the state keeps its initial false value.
		if (!wing.isLeader(ship)) return;
		
		CombatFleetManager fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		CombatFleetManager enemyFleetManager = CombatEngine.getInstance().getEnemyFleetManager(ship.getOriginalOwner());
		
		float range = 300f;
		
		Vector2f shipLoc = ship.getLocation();
		Vector2f totalSep = new Vector2f();
		
		float bestStrength = 0f;
				
		// sum up directions towards nearby wings led by other ships, weighted by proximity
		for (CombatFleetManager.FleetUnit unit : fleetManager.getDeployed()) {
			if (!unit.isFighterWing()) continue;
			if (unit.getWingIfFighter() == wing) continue;
			if (AIUtils.sameLeader(unit.getWingIfFighter().getLeader(), ship.getWing().getLeader())) continue;
			
			Vector2f otherVector = unit.getLocation();
			
			float separation = Utils.getDistance(shipLoc, otherVector);
			
			if (separation > range) continue;
			
			// Strength falls linearly with distance: a separation of 75 within a range of 300
			// gives 0.75.
			float strength = 1f - separation / range;
			if (strength < 0f) strength = 0f;
			if (strength > 1f) strength = 1f;
			
			if (strength <= 0f) continue;
			
			if (strength > bestStrength) {
				bestStrength = strength;
			}
			
			Vector2f sep = Utils.subtract(otherVector, shipLoc);
			sep = Utils.normalize(sep);
			sep.scale(strength);
			Vector2f.add(totalSep, sep, totalSep);
		}
		
		
		
		Ship target = null;
		if (flags.getCustom(AIFlags.MANEUVER_TARGET) instanceof Ship) {
			target = (Ship) flags.getCustom(AIFlags.MANEUVER_TARGET);
		}
		int numInterceptors = 0;
		boolean isInterceptor = wing.getSpec().isInterceptor();
		
		if (numInterceptors == 0) {
			// The maneuver-target line counts only when the wing has a source ship. With
			// proxWeight 300, a projected point 150 away adds strength 0.5.
			if (wing.getSourceShip() != null && ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) instanceof Ship) {
				Ship from = wing.getSourceShip();
				Ship to = (Ship)ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
				
				// also account for the line between the source ship and the maneuver target
				Vector2f proj = GeometryUtil.projectPoint(from.getLocation(), to.getLocation(), shipLoc);
				
				float proxWeight = 300f;
				float dist = Utils.getDistance(shipLoc, proj);
				if (dist < proxWeight) {
					float strength = 1f - dist / proxWeight;
					if (strength < 0f) strength = 0f;
					if (strength > 1f) strength = 1f;
					
					if (strength > 0f) {
						if (strength > bestStrength) {
							bestStrength = strength;
						}
						
						Vector2f sep = Utils.subtract(proj, shipLoc);
						sep = Utils.normalize(sep);
						sep.scale(strength);
						Vector2f.add(totalSep, sep, totalSep);
					}
				}
			}
		}

		
		// A sum shorter than 0.1 means nothing is close or the pulls cancel. A wing that was
		// spreading then sets FINISHED_SPREADING for 2 to 4.
		if (totalSep.length() < 0.1f) {
			
			if (spreading) {
				flags.setFlag(ShipwideAIFlags.AIFlags.FINISHED_SPREADING, 2f + (float) Math.random() * 2f);
			}
			spreading = false;
			return;
		}
		
		// Jitters each component by up to ±0.005 before the angle is taken.
		totalSep.x += ((float) Math.random() - 0.5f) * 0.01f;
		totalSep.y += ((float) Math.random() - 0.5f) * 0.01f;
		
		// Strength is the strongest single contribution, not the length of the sum.
		spreadStrength = bestStrength;
		
		spreading = true;
		spreadAngle = Utils.getAngle(totalSep);
	}
	
	public float getSpreadAngle() {
		return spreadAngle;
	}

	public boolean isSpreading() {
		return spreading;
	}

	public float getSpreadStrength() {
		return spreadStrength;
	}

}
