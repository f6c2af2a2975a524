/*
 * Drives a fighter through repeated attack runs as a state machine held in task: find a target,
 * close to within approachDistance, choose a start point, reach it, turn toward the run's end
 * point and fly to it, then start over. advance runs one step of the current task per frame, then
 * passes any still-present target to AIUtils.assignTarget. runStart and runEnd are shared between
 * the steps. During a run, runEnd is refreshed with a lead on the target every updateInterval
 * seconds.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.prototype.Utils;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class FighterWingLeaderAI implements AI {
	
	private Ship fighter;
	private float approachDistance = 500f;
	private float attackRunLength = 500f;
	private float updateInterval = 0.5f;
	private Vector2f runStart = new Vector2f();
	private Vector2f runEnd = new Vector2f();
	private Ship target;
	private Task task;
	
	private float sinceRecheck = 0;
	
	public FighterWingLeaderAI(Ship fighter) {
		this.fighter = fighter;
		this.task = Task.PICK_TARGET;
	}

	public void advance(float amount) {
		// NO_VALID_TARGETS is handled like PICK_TARGET, so the search is retried every frame until
		// something is found.
		if (task == Task.PICK_TARGET || task == Task.NO_VALID_TARGETS) {
			pickTarget();
		} else if (task == Task.APPROACH_TARGET) {
			approachTarget();
			recheckTargetAndUpdateRunEnd(amount, false);
		} else if (task == Task.PICK_ATTACK_RUN_START) {
			pickStartLocation();
		} else if (task == Task.NAVIGATE_TO_START) {
			navigateToRunStart();
		} else if (task == Task.TURN_TO_RUN_DIRECTION) {
			turnTowardsRunEnd();
		} else if (task == Task.EXECUTE_ATTACK_RUN) {
			executeAttackRun();
			recheckTargetAndUpdateRunEnd(amount, true);
		}
		
		if (isTargetValid()) {
			AIUtils.assignTarget(fighter, target);
		}
	}
	
	
	private void approachTarget() {
		// The value moveToward returns is compared against approachDistance, 500.
		if (AIUtils.moveToward(fighter, target.getLocation(), true) < approachDistance) {
			task = Task.PICK_ATTACK_RUN_START;
		}
	}
	
	private void pickTarget() {
		// A target that is still present is kept, so after a finished run the same ship is
		// attacked again.
		if (!isTargetValid()) {
			target = (Ship) AIUtils.findTarget(fighter, new CollisionClass[] {
					CollisionClass.SHIP, CollisionClass.FIGHTER 
			});
		}
		if (!isTargetValid()) {
			task = Task.NO_VALID_TARGETS;
			return;
		}
		task = Task.APPROACH_TARGET;
	}
	
	/**
	 * Throttled to once per updateInterval; callers pass updateInterval as amount to force an
	 * immediate pass. Outside a run, only the target's validity is checked.
	 */
	private void recheckTargetAndUpdateRunEnd(float amount, boolean onRun) {
		sinceRecheck += amount;
		if (sinceRecheck < updateInterval) return;
		sinceRecheck = 0f;
		
		
		if (!isTargetValid()) {
			task = Task.PICK_TARGET;
			return;
		}
		
		if (!onRun) return;
		
		Vector2f predictedDest = new Vector2f(target.getLocation());
		// Leads the target by the fighter's travel time at max speed. A target 600 units away at
		// speed 300 gives 2 seconds, so a target moving at (50, 0) puts runEnd 100 units further
		// along x.
		float dist = Utils.getDistance(target.getLocation(), fighter.getLocation());
		float speed = fighter.getMaxSpeed();
		if (target.getVelocity().length() >= 0 && speed >= 0) {
			float eta = dist / speed;
			predictedDest.x += target.getVelocity().x * eta;
			predictedDest.y += target.getVelocity().y * eta;
		}
		// Adding the offset back to runStart leaves runEnd equal to the predicted point.
		Vector2f dir = Vector2f.sub(predictedDest, runStart, new Vector2f());
		Vector2f.add(runStart, dir, runEnd);
	}
	
	private void executeAttackRun() {
		// Within 100 units of runEnd the run is over and targeting starts again.
		if (AIUtils.moveToward(fighter, runEnd, false) < 100f) {
			task = Task.PICK_TARGET;
			return;
		}
	}
	
	private void turnTowardsRunEnd() {
		float facing = AIUtils.turnToward(fighter, runEnd);
		// Keeps some thrust while turning; the run starts once turnToward reports under 10.
		AIUtils.accelerate(fighter, 25);
		if (facing < 10f) {
			task = Task.EXECUTE_ATTACK_RUN;
		}
	}
	
	private void navigateToRunStart() {
		if (AIUtils.moveToward(fighter, runStart, true) < 100f) {
			task = Task.TURN_TO_RUN_DIRECTION;
			// Forces runEnd to be computed before the turn begins.
			recheckTargetAndUpdateRunEnd(updateInterval, true);
			return;
		}
		
		// out of range, pick a new target
		if (Utils.getDistance(target.getLocation(), fighter.getLocation()) >
				approachDistance + 100f) {
			task = Task.PICK_TARGET;
		}
	}
	
	private void pickStartLocation() {
		float dist = Utils.getDistance(target.getLocation(), fighter.getLocation());
		float ang = Utils.getAngleOffset(fighter.getFacing(), fighter.getLocation(), target.getLocation());
		// A fighter already between 250 and 500 units away and pointed within 30 degrees of the
		// target starts the run from where it is.
		if (dist < approachDistance && 
			dist > approachDistance / 2f && 
			ang < 30f) {
			runStart.set(fighter.getLocation());
			task = Task.EXECUTE_ATTACK_RUN;
			recheckTargetAndUpdateRunEnd(updateInterval, true);
			return;
		}
		
		runStart.set(target.getLocation());
		float speed = fighter.getMaxSpeed();
		float targetSpeed = target.getVelocity().length();
		float targetAngle = Utils.getAngle(target.getVelocity());
		// The faster the target relative to the fighter, the narrower the cone around its heading
		// where the start is placed. A stationary target gives slowness 1 and a full 360 spread.
		// Half the fighter's speed gives 0.25 × 360 = 90, i.e. within 45 degrees either side.
		// Equal or greater speed puts the start straight ahead.
		float slowness = 1f - Math.min(targetSpeed / speed, 1f);
		float spread = slowness * slowness * 360f;

		float angle = (float) Math.toRadians(targetAngle - spread / 2f + (float)Math.random() * spread);
		float offset = 0.75f;
		// The start point lies 375 units (0.75 of attackRunLength) from the target.
		runStart.x += (float) Math.cos(angle)* attackRunLength * offset;
		runStart.y += (float) Math.sin(angle)* attackRunLength * offset;
		
		task = Task.NAVIGATE_TO_START;
	}
	
	
	private static enum Task {
		PICK_TARGET,
		APPROACH_TARGET,
		PICK_ATTACK_RUN_START,
		NAVIGATE_TO_START,
		TURN_TO_RUN_DIRECTION,
		EXECUTE_ATTACK_RUN,
		NO_VALID_TARGETS,
	}
	
	/**
	 * Valid only while the target is non-null and still in the engine's list of collidable
	 * objects, so a ship absent from that list is treated as gone.
	 */
	private boolean isTargetValid() {
		List ships = CombatEngine.getInstance().getObjects().getList(CollidableEntity.class);
		if (target == null || !ships.contains(target)) {
			return false;
		}
		return true;
	}
	
	public void render() {
	}

}
