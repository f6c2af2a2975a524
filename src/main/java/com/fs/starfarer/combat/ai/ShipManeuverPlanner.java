/*
 * Picks the movement a combat ship should make, based on its fleet orders, its wing and the threat
 * around it. chooseManeuver is the entry point. It sends fighters with a living carrier to escort
 * that carrier and starts a retreat on RETREAT orders. It hands combat tasks to chooseTaskManeuver
 * and otherwise tries chooseChaseManeuver. The result is a ManeuverChoice carrying either a
 * maneuver with a weight or a target ship with no maneuver, or null when nothing applies.
 * chooseManeuver clears the holding flag and the task logic may set it again, so shouldHold only
 * reflects the most recent chooseManeuver call.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI.ShipTypeHints;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.EscortTargetManeuverV3;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverHost;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.RetreatManeuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatOrders.OrderType;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.prototype.Utils;

import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class ShipManeuverPlanner {

	public static final float ESCORT_RANGE_LIMIT = 1750;
	/**
	 * Doubled to 2000 in chooseTaskManeuver: that is the distance at which escort tasks switch
	 * from travelling to the target to escorting it.
	 */
	public static final float CLOSE_RANGE_LIMIT = 1000;
	
	private Ship ship;
	private FlockingAI movement;
	private ManeuverHost maneuverContext;
	
	private boolean isEscorting = false;
	private boolean carrier = false;
	/**
	 * Looked up lazily and cached once it is found; it stays null until the fleet manager reports
	 * this ship as deployed.
	 */
	private FleetUnit deployedMember;
	private CombatTaskManager taskManager; 
	
	private CombatFleetManager fleetManager;
	
	private final AttackAIModule attackModule;
	
	private boolean holding = false;
	private boolean inRange = false;
	
	/**
	 * Needs a live CombatEngine instance, because it reads the fleet manager for the ship's
	 * original owner and then picks the task manager by the ship's ally flag.
	 */
	public ShipManeuverPlanner(Ship ship, FlockingAI movement, AttackAIModule attackModule, ManeuverHost maneuverContext) {
		super();
		this.ship = ship;
		this.movement = movement;
		this.attackModule = attackModule;
		this.maneuverContext = maneuverContext;
		fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		taskManager = fleetManager.getTaskManager(ship.isAlly());
		// May leave deployedMember null if the ship is not deployed yet; getDeployedMember retries
		// on every later call.
		updateDeployedMember();
	}

	private FleetUnit getDeployedMember() {
		updateDeployedMember();
		return deployedMember;
	}
	
	/**
	 * Queries the fleet manager only while no member is cached, and sets the carrier flag at the
	 * moment the member is first found.
	 */
	private void updateDeployedMember() {
		if (fleetManager != null) { 
			if (deployedMember == null) {
				deployedMember = fleetManager.getDeployedFleetMember(ship);
				if (deployedMember != null) {
					carrier = deployedMember.getMember().isCarrier();
				}
			}
		}
	}

	public boolean isRetreating() {
		if (getOrders().getOrderType() == OrderType.RETREAT) return true;
		return false;
	}
	
	/**
	 * Returns the ship itself when it has no wing, otherwise the closest wing member that is not a
	 * hulk. This includes the ship itself if it is in the list, since its distance is 0. Returns
	 * null if every member is a hulk.
	 */
	private Ship findNearestWingMember(Ship ship) {
		if (ship.getWing() == null) return ship;
		List members = ship.getWing().getMembers();
		float minDist = Float.MAX_VALUE;
		Ship closest = null;
		for (Iterator iter = members.iterator(); iter.hasNext();) {
			Ship curr = (Ship) iter.next();
			if (curr.isHulk()) continue;
			float dist = Utils.distance(ship.getLocation(), curr.getLocation());
			if (dist < minDist) {
				minDist = dist;
				closest = curr;
			}
		}
		return closest;
	}
	
	public CombatOrders getOrders() {
		return taskManager.getOrdersForFleetMember(getDeployedMember());
	}

	public boolean hasOrders() {
		return taskManager.getOrdersForFleetMember(getDeployedMember()).getOrderType() != OrderType.NO_ORDERS;
	}
	
	/**
	 * Either maneuver with a weight is set, or target is set with no maneuver and weight 0; an
	 * empty choice keeps the defaults (null, 0, null).
	 */
	public class ManeuverChoice {
		Maneuver maneuver;
		float weight;
		Ship target;
	}
	

	public ManeuverChoice chooseManeuver() {
		ManeuverChoice result = new ManeuverChoice();
		CombatOrders orders = getOrders();
		
		// Reset on every call so that only the task branch of this call can make shouldHold return
		// true.
		holding = false;
		
		// A fighter whose wing has a source ship and a living carrier escorts that carrier at
		// weight 2 when its wing spec always escorts or the carrier is pulling fighters back.
		if (ship.getWing() != null && ship.getWing().getSourceShip() != null && ship.getWing().isCarrierAlive()) {
			if (ship.getWing().getSpec().isAlwaysEscort() ||
				(ship.getWing().getSourceShip().isPullBackFighters())) {						
				result.maneuver = new EscortTargetManeuverV3(ship, ship.getWing().getSourceShip(), attackModule, movement, maneuverContext);
				result.weight = 2;				
				return result;
			}				
		}
		
		// Other wing fighters get no maneuver from this planner.
		if (ship.isFighter() && ship.getWing() != null) return null;
		
		switch (orders.getOrderType()) {
		case RETREAT:				
			result.maneuver = new RetreatManeuver(ship, movement, maneuverContext);
			result.weight = 3;
			ship.setRetreating(true, ship.isDirectRetreat());
			break;
		case CARRY_OUT_COMBAT_TASK:
			return chooseTaskManeuver(orders);
		case SEARCH_AND_DESTROY:
		case NO_ORDERS:
			// chooseChaseManeuver returns null when orders are SEARCH_AND_DESTROY, so that order
			// always ends in null here.
			return chooseChaseManeuver();
		}
		
		// Order types not listed in the switch return a choice with no maneuver and weight 0.
		return result;
	}
	
	
	/**
	 * Despite finding a chase target, the maneuver moves toward the deployed ally under the most
	 * threat. The chase target is only recorded in the MANEUVER_TARGET flag. Every guard below
	 * returns null.
	 */
	protected ManeuverChoice chooseChaseManeuver() {
		Ship chaseTarget = AIUtils.findChaseTarget(ship);
		if (chaseTarget == null) return null;
		// Only proceeds when the chase target's HullSize ordinal is lower than this ship's.
		if (chaseTarget.getHullSize().ordinal() >= ship.getHullSize().ordinal()) return null;
		if (ship.getFluxTracker().isOverloadedOrVenting()) return null;
		
		CombatFleetManager fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		CombatFleetManager enemyFleetManager = CombatEngine.getInstance().getEnemyFleetManager(ship.getOriginalOwner());
		if (enemyFleetManager == null) return null;
		if (fleetManager == null) return null;
		
		if (getOrders().getOrderType() == OrderType.SEARCH_AND_DESTROY ||
			fleetManager.getTaskManager(ship.isAlly()).isFullAssault()) return null;
		
		// Gives up when the nearby threat measured around this ship is at least the ship's own
		// strength.
		if (AIUtils.measureNearbyThreat(ship, 0, 360, 2000, true) >= AIUtils.measureOwnStrength(ship, false)) return null;
		
		FleetUnit targetUnit = null;
		float maxThreat = 0;
		// Skips this ship and keeps the ally with the strictly highest threat; if all allies
		// measure 0, targetUnit stays null.
		for (FleetUnit unit : fleetManager.getDeployed()) {
			if (unit.getShip() == ship) continue;
			float threat = AIUtils.measureNearbyThreat(unit.getShip(), 0, 360, 3000, true);
			if (threat > maxThreat) {
				maxThreat = threat;
				targetUnit = unit;
			}
		}
		if (targetUnit == null) return null;
		
		// Allies already within 1500 units are close enough, so no move is made.
		if (Utils.distance(ship.getLocation(), targetUnit.getShip().getLocation()) < 1500) return null;
		
		
		ManeuverChoice choice = new ManeuverChoice();
		// Copies the ally's location so the destination does not move with the ally.
		choice.maneuver = new MoveToManeuver(ship, new Vector2f(targetUnit.getShip().getLocation()), maneuverContext);
		choice.weight = 2;
		ship.getAIFlags().setFlag(AIFlags.MANEUVER_TARGET, 3, chaseTarget);
		return choice;
	}


	public boolean shouldHold() {
		return holding;
	}
	
	

	public void advance(float amount) {
	}
	
	/**
	 * Decides how a ship carries out a combat task. It escorts or travels for escort tasks,
	 * returns a direct target for intercept-style tasks, holds near the objective when threatened,
	 * keeps carriers at strike range, and otherwise moves to the objective. A null return with
	 * holding set to true means the ship should stay put.
	 */
	private ManeuverChoice chooseTaskManeuver(CombatOrders orders) {		
		ManeuverChoice result = new ManeuverChoice();
		float dist = Utils.distance(ship.getLocation(), orders.getTask().getTarget().getLocation());
		if (orders.getTask().getType() == CombatTask.CombatTaskType.LIGHT_ESCORT ||
			orders.getTask().getType() == CombatTask.CombatTaskType.DESTROYER_ESCORT ||
			orders.getTask().getType() == CombatTask.CombatTaskType.FULL_ESCORT) {
			if (dist < CLOSE_RANGE_LIMIT * 2) {
				result.maneuver = new EscortTargetManeuverV3(ship, ((FleetUnit) orders.getTask().getTarget()).getShip(), attackModule, movement, maneuverContext);
				result.weight = 2;
				return result;
			} else {
				result.maneuver = new MoveToManeuver(ship, orders.getTask().getTarget().getLocation(), maneuverContext);
				result.weight = 2;
				return result;
			}
		}
		else if (orders.getTask().getType() == CombatTask.CombatTaskType.INTERCEPT) {
			// Intercepts farther than 2700 away first travel to the target; closer ones fall
			// through to the target and hold checks.
			if (dist > 2700) {
				result.maneuver = new MoveToManeuver(ship, orders.getTask().getTarget().getLocation(), maneuverContext);
				result.weight = 2;
				return result;
			}
		}

		if (dist > 1500) {
			inRange = false;
		}
		boolean isCivilianTask = orders.getTask().getType() == CombatTask.CombatTaskType.CIVILIAN_CRAFT;
		boolean isMilitaryTask = true || !isCivilianTask;
		CombatTask.CombatTaskType taskType = orders.getTask().getType();
		boolean isCivilianShip = false;

		// For ship counting, frigates are counted as FIGHTER size and every other hull as
		// DESTROYER.
		HullSize size = ship.getHullSize();
		if (ship.isFrigate()) 
			size = HullSize.FIGHTER;
		if (!ship.isFrigate())
			size = HullSize.DESTROYER;
		
		// Faster ships use a narrower spread, from 210 down to 110: at max speed 150 it is 210 -
		// 75 = 135, and at 200 or more it is 110.
		final float WING_SPREAD = 210 - Math.min(ship.getMaxSpeed() * 0.5f, 100);
		int numAround = AIUtils.countShipsNear(ship, orders.getTask().getTarget().getLocation(), WING_SPREAD, 1500, size, null);
		
		Vector2f dest = orders.getTask().getTarget().getLocation();

		Ship nearestOwn = AIUtils.findClosestShipTo(ship.getOwner(), dest, false);
		FleetUnit nearestOwnUnit = CombatEngine.getInstance().getFleetManager(
				ship.getOriginalOwner()).findClosestToLocation(dest, false);
		// Holds the distance from the nearest own fleet unit to the objective, or 1E10 when there
		// is no such unit or that unit is this ship.
		float minDistSquare = 1E10f;
		if (nearestOwnUnit != null && nearestOwnUnit.getShip() != ship)
			minDistSquare = Utils.distance(nearestOwnUnit.getLocation(), dest);
		
		float dist2to = Float.MAX_VALUE;
		if (nearestOwn != null) dist2to = Utils.distance(nearestOwn.getLocation(), orders.getTask().getTarget().getLocation());
		
		if (taskType == CombatTask.CombatTaskType.DEFEND ||
			taskType == CombatTask.CombatTaskType.CONTROL ||
			taskType == CombatTask.CombatTaskType.HARASS ||
			taskType == CombatTask.CombatTaskType.ENGAGE) {
			Ship closestEnemy = AIUtils.findNearbyEnemy(ship, 3000);
			// Holds when this ship is within 3000 of the objective with an enemy within 3000 and
			// the nearest own ship is more than 300 farther out. For example, dist 1000 and
			// dist2to 1400 gives 1400 > 1300, so the ship holds.
			if (dist2to > (dist + 300) && dist < 3000 && closestEnemy != null) {
				holding = true;
				return null;
			}
		}

		// NO_AUTO_ESCORT hulls are not treated as carriers, so their STRIKE tasks take the
		// direct-target path below and the carrier strike-range logic does not apply.
		boolean isCarrier = true & ship.isCarrier();
		if (ship.getHullSpec().getHints().contains(ShipTypeHints.NO_AUTO_ESCORT)) {
			isCarrier = false;
		}
		// && binds tighter than ||, so the !isCarrier test applies only to STRIKE; INTERCEPT and
		// AVOID qualify regardless.
		if ((taskType == CombatTask.CombatTaskType.INTERCEPT ||
				taskType == CombatTask.CombatTaskType.AVOID ||
				taskType == CombatTask.CombatTaskType.STRIKE && !isCarrier) && dist < 2700 && 
				orders.getTask().getTargetUnit() != null) {
			result.target = orders.getTask().getTargetUnit().getShip();
			result.maneuver = null;
			result.weight = 0;
			return result;
		}
		
		boolean isFighterStrikeOrGroup = false;
		boolean isPatrol = false;
		if (ship.getWing() != null) {
			isFighterStrikeOrGroup = ship.getWing().getSpec().isBomber();
			isPatrol = ship.getWing().getSpec().isSupport();
		}
		
		// Bomber and support wings within 3000 of a task that has a target unit go straight for
		// that unit's ship.
		if ((isFighterStrikeOrGroup || isPatrol) && dist < 3000 && 
				orders.getTask().getTargetUnit() != null) {
			result.target = orders.getTask().getTargetUnit().getShip();
			result.maneuver = null;
			result.weight = 0;
			return result;
		}
		
		// The hold logic below is skipped in several cases. These are: a carrier group more than
		// 1000 away; strike, engage or avoid tasks flown by bomber or support wings; a capture or
		// assault of an objective not owned by this side with no nearer own unit, no enemy threat
		// and the nearest own ship beyond 2200; and a strike force facing no threat, or surrounded
		// but not under attack.
		if (!isCivilianTask) {
			// hold position near the objective unless one of these cases applies
			if (!(!isMilitaryTask || 
					taskType == CombatTask.CombatTaskType.CARRIER_GROUP && dist > 1000 || 
					taskType == CombatTask.CombatTaskType.STRIKE && (isFighterStrikeOrGroup || isPatrol) || 
					taskType == CombatTask.CombatTaskType.ENGAGE && (isFighterStrikeOrGroup || isPatrol) ||
					taskType == CombatTask.CombatTaskType.AVOID && (isFighterStrikeOrGroup || isPatrol) ||
					(taskType == CombatTask.CombatTaskType.CAPTURE ||
							taskType == CombatTask.CombatTaskType.ASSAULT) && minDistSquare >= dist &&
							orders.getTask().getTarget().getOwner() != ship.getOwner() &&
							maneuverContext.getThreatEvaluator().getEnemyThreat() <= 0 && 
							dist2to > 2200 ||  
					(taskType == CombatTask.CombatTaskType.STRIKE_FORCE ||
							taskType == CombatTask.CombatTaskType.CIVILIAN_CRAFT) && 
							(maneuverContext.getThreatEvaluator().getEnemyThreat() <= 0 ||
									(	maneuverContext.getThreatEvaluator().isSurrounded() &&
										!maneuverContext.getThreatEvaluator().isUnderAttack())))) {							

					// Under pressure the ship stays near the objective rather than push on: it
					// holds if close, and otherwise moves in at weight 3.
					if ((maneuverContext.getThreatEvaluator().isUnderAttack() ||
							(!maneuverContext.getThreatEvaluator().isSafe() && 
									maneuverContext.getThreatEvaluator().getNearestThreat() != null)) ||
							maneuverContext.getThreatEvaluator().isOutgunned() && numAround > 0)	{
						
						// The search angle widens as the ship nears the objective: at dist 1000 it
						// is 90 + 2000 * 0.01 = 110, and at 3000 or more it is 90.
						final float angle = 90 + Math.max(0, 3000 - dist) * .01f;
						int num = AIUtils.countShipsNear(ship, dest, angle, dist + 1000, size, null);
						AIUtils.countShipsNear(ship, dest, 45, dist + 1000, size, null);
						if (dist < 1500 || num > 0) {
							holding = true;
							return null;
						}
						result.maneuver = new MoveToManeuver(ship, orders.getTask().getTarget().getLocation(), maneuverContext);
						result.weight = 3;
						return result;
					}
					
					// When not under pressure, a ship within 2000 of the objective has its target
					// range raised to 3000 even when no enemy is found, and holds if an enemy is
					// within 3000.
					if (dist < 2000) {
						Ship closestEnemy = AIUtils.findNearbyEnemy(ship, 3000);
						maneuverContext.setMaxTargetRange(3000);
						if (closestEnemy != null) {
							holding = true;
							return null;
						}
					}
			}
		}

		switch (taskType) {		
		case STRIKE:
			// Carriers stop at strike range minus a buffer. The buffer grows from 200 to 600 once
			// MAINTAINING_STRIKE_RANGE is set, so a ship already keeping range backs off further.
			// With range 3000 that is 2800 or 2400.
			if (isCarrier) {
				float range = AIUtils.getStrikeRange(ship, null);
				float bufferTime = 200;
				boolean maintainingStrikeRange = maneuverContext.getAIFlags().hasFlag(AIFlags.MAINTAINING_STRIKE_RANGE);
				if (maintainingStrikeRange) {
					bufferTime = 600;
				}
				if (dist > range - bufferTime) {
					if (!maintainingStrikeRange) {
						// Sets the flag with a random value between 5 and 10.
						maneuverContext.getAIFlags().setFlag(AIFlags.MAINTAINING_STRIKE_RANGE, 5 + (float) Math.random() * 5);
					}
					
					// Builds a point at range - bufferTime from the objective on the line through
					// the ship and the objective.
					dest = Utils.normalised(Utils.difference(dest, ship.getLocation()));
					dest.scale(range - bufferTime);
					Vector2f.add(dest, orders.getTask().getTarget().getLocation(), dest);
					
					result.maneuver = new MoveToManeuver(ship, dest, maneuverContext);
					result.weight = 1;
					return result;
				}
			}
			// A carrier already inside its stand-off distance, or a non-carrier, reaches here with
			// an empty choice and returns null at the end.
			break;
		case CAPTURE:
		case ASSAULT:
		case PATROL:
		case DEFEND:
		case RECON:
		case CONTROL:
		case HARASS:
		case RALLY_FIGHTERS:
		case RALLY_TASK_FORCE:
		case CARRIER_GROUP:
		case STRIKE_FORCE:
		case CIVILIAN_CRAFT:
			Vector2f dest2 = null;
			result.maneuver = new MoveToManeuver(ship, orders.getTask().getTarget().getLocation(), maneuverContext);
			result.weight = 1;
			break;
		case AVOID:
		case ENGAGE:
		case INTERCEPT:
			if ((isFighterStrikeOrGroup || isPatrol) && orders.getTask().getTargetUnit() != null) {
				// Uses getShipIfShip, unlike the earlier direct-target branches, which call
				// getShip.
				result.target = orders.getTask().getTargetUnit().getShipIfShip();
				break;
			}
			result.maneuver = new MoveToManeuver(ship, orders.getTask().getTarget().getLocation(), maneuverContext);
			result.weight = 1;
			break;
		}
		
		// An empty choice becomes null, so callers never receive a choice with neither a maneuver
		// nor a target from this method.
		if (result.target == null && result.maneuver == null) return null;
		
		return result;
	}
	
	/**
	 * False for null, for hulks, and for ships no longer in the engine's Ship object list.
	 */
	private boolean isShipActive(Ship ship) {
		List ships = CombatEngine.getInstance().getObjects().getList(Ship.class);
		if (ship == null || ship.isHulk() || !ships.contains(ship)) return false;
		return true;
	}

}
