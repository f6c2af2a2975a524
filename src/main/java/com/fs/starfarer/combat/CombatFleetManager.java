/*
 * Runs one side of the battle. The constructor puts every fleet member in reserves. deploy takes a
 * member out of reserves, builds its ship or fighter wing, queues the ships with CombatEngine,
 * records a FleetUnit in deployed and places that unit in a battle group of this side's
 * BattleSide. advance, which the engine calls every frame, first drops lost units from deployed
 * and from their groups, then advances the order throttle, the admiral, both task managers and the
 * battle groups. deployAll reads the engine's map, so the map must be set first.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.RepairTracker;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.ai.admiral.AdmiralAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.Person;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * One side of the battle: the fleet it brought, the units it has deployed, its task managers (its
 * own ships and its allies'), its command points and its admiral.
 */
public class CombatFleetManager {

	/**
	 * A deployed fleet member: a ship, or a fighter wing led by its first fighter.
	 */
	public static class FleetUnit implements CombatTask.DisplayableTask {
		/**
		 * Exactly one of ship and wing is set, depending on which constructor ran; getShip hides
		 * the difference by answering with the wing's leader.
		 */
		private FleetMember member;
		private Ship ship;
		private FighterWing wing;

		public FleetUnit(FleetMember member, Ship ship) {
			this.member = member;
			this.ship = ship;
		}

		public FleetUnit(FleetMember member, FighterWing wing) {
			this.member = member;
			this.wing = wing;
		}

		public FleetMember getMember() {
			return member;
		}

		public Ship getShip() {
			// A wing whose leader is not yet set gives null here, and findClosestToLocation skips
			// such units.
			if (wing != null) return wing.getLeader();
			return ship;
		}

		/**
		 * Null for a wing.
		 */
		public Ship getShipIfShip() {
			return ship;
		}

		public boolean isFighterWing() {
			return wing != null;
		}

		public FighterWing getWingIfFighter() {
			return wing;
		}

		public int getOwner() {
			return member.getOwner();
		}

		public boolean isAlly() {
			return getShip() != null && getShip().isAlly();
		}

		public Vector2f getLocation() {
			return getShip().getLocation();
		}

		public boolean isStationModule() {
			return ship != null && ship.isStationModule();
		}

		public FleetUnit getAsDFM() {
			return this;
		}
	}

	/**
	 * The owner is the fleet's id, which is also the key CombatEngine files this manager under.
	 */
	private int owner;
	private DeploymentGroup fleet;
	private FleetGoal goal;
	private List<FleetMember> reserves = new ArrayList<FleetMember>();
	private List<FleetUnit> deployed = new ArrayList<FleetUnit>();
	/**
	 * Members listed here have their repair tracker set to crash-mothballed when deploy runs.
	 */
	private List<FleetMemberAPI> crashMothballed = new ArrayList<FleetMemberAPI>();
	private CombatTaskManager taskManager = new CombatTaskManager(this, false);
	private CombatTaskManager allyTaskManager = new CombatTaskManager(this, true);
	private OrderThrottle orderManager;
	private BattleSide battleSide;
	private DeploymentSlots deploymentSlots = new DeploymentSlots(this);
	private AdmiralAI admiralAI;
	private boolean aiWillingToEngage = true;
	private Person defaultCommander;

	public CombatFleetManager(DeploymentGroup fleet, FleetGoal goal) {
		this.fleet = fleet;
		this.owner = fleet.getId();
		this.goal = goal;
		this.battleSide = new BattleSide(owner);
		reserves.addAll(fleet.getMembers());
	}

	public int getOwner() {
		return owner;
	}

	public FleetGoal getGoal() {
		return goal;
	}

	public DeploymentGroup getFleet() {
		return fleet;
	}

	/**
	 * Members not deployed yet.
	 */
	public List<FleetMember> getReserves() {
		return reserves;
	}

	public List<FleetUnit> getDeployed() {
		return deployed;
	}

	public List<FleetMemberAPI> getCrashMothballed() {
		return crashMothballed;
	}

	public CombatTaskManager getTaskManager(boolean ally) {
		return ally ? allyTaskManager : taskManager;
	}

	/**
	 * The command points for battle-group orders; set up at deployment from the command points
	 * the side has then.
	 */
	public OrderThrottle getOrderManager() {
		// The throttle is built on first use from the command points the stat gives at that
		// moment. As only that int is passed, later changes to the stat do not reach an existing
		// throttle.
		if (orderManager == null) orderManager = new OrderThrottle(taskManager.getCommandPointsStat().getModifiedInt());
		return orderManager;
	}

	public BattleSide getBattleSide() {
		return battleSide;
	}

	public void setAdmiralAI(AdmiralAI admiralAI) {
		this.admiralAI = admiralAI;
	}

	public boolean isAIWillingToEngage() {
		return aiWillingToEngage;
	}

	public void setAIWillingToEngage(boolean aiWillingToEngage) {
		this.aiWillingToEngage = aiWillingToEngage;
	}

	public void setDefaultCommander(Person defaultCommander) {
		this.defaultCommander = defaultCommander;
	}

	/**
	 * The unit of the ship, or of the wing the ship flies in.
	 */
	public FleetUnit getDeployedFleetMember(Ship ship) {
		if (ship == null) return null;
		for (FleetUnit unit : deployed) {
			// The wing test makes any fighter of a wing, not only its leader, map to the wing's
			// unit. Because it requires unit.wing to be non-null, a ship with no wing never
			// matches a ship unit through it.
			if (unit.ship == ship) return unit;
			if (unit.wing != null && unit.wing == ship.getWing()) return unit;
		}
		return null;
	}

	public FleetUnit getDeployedFleetMember(FighterWing wing) {
		for (FleetUnit unit : deployed) {
			if (unit.wing == wing) return unit;
		}
		return null;
	}

	public FleetUnit findClosestToLocation(Vector2f location, boolean includeFighterWings) {
		FleetUnit closest = null;
		// The comparison is strict, so ties go to the unit earlier in deployed. With nothing to
		// compare, the result is null.
		float minDist = Float.MAX_VALUE;
		for (FleetUnit unit : deployed) {
			if (unit.isFighterWing() && !includeFighterWings) continue;
			if (unit.getShip() == null) continue;
			float dist = Utils.getDistance(location, unit.getLocation());
			if (dist < minDist) {
				minDist = dist;
				closest = unit;
			}
		}
		return closest;
	}

	/**
	 * Deploys every member still in reserve, flagship first, entering from this side's edge of
	 * the map: the first at the middle of the edge, the others in the formation slots beside it.
	 */
	public void deployAll() {
		BattleMap map = CombatEngine.getInstance().getCombatMap();
		// Side 0 faces 90° and starts 10% of the map height above the bottom edge; any other side
		// faces 270° and starts 10% below the top edge. For example, a map from y -6000 to 6000
		// (height 12000) puts side 0 at -4800 and side 1 at 4800.
		float facing = owner == 0 ? 90f : 270f;
		float y = owner == 0 ? map.getMinY() + map.getHeight() * 0.1f : map.getMaxY() - map.getHeight() * 0.1f;
		List<FleetMember> members = new ArrayList<FleetMember>(reserves);
		// Each flagship found is moved to the front of members while a copy is walked. With
		// several flagships, the last one found ends up first.
		for (FleetMember member : new ArrayList<FleetMember>(members)) {
			if (member.isFlagship()) {
				members.remove(member);
				members.add(0, member);
			}
		}
		FleetUnit anchor = null;
		for (FleetMember member : members) {
			Vector2f location = new Vector2f(map.getCenter().x, y);
			if (anchor != null) {
				deploymentSlots.invalidateAll(0);
				// Every later member is deployed on the anchor's spot and then shifted into the
				// slot that assignSlot gives it relative to the anchor. Without a slot it stays on
				// top of the anchor.
				FleetUnit unit = deploy(member, location, facing, 0);
				DeploymentSlots.Slot slot = deploymentSlots.assignSlot(unit, anchor);
				if (slot != null) moveUnit(unit, slot.position);
				continue;
			}
			anchor = deploy(member, location, facing, 0);
		}
	}

	private void moveUnit(FleetUnit unit, Vector2f to) {
		// The offset is measured from getShip's location, which is the leader for a wing, and is
		// added to every fighter, so the wing keeps its shape as it moves.
		Vector2f offset = Vector2f.sub(to, unit.getLocation(), null);
		if (unit.isFighterWing()) {
			for (Ship ship : unit.getWingIfFighter().getMembers()) {
				Vector2f.add(ship.getLocation(), offset, ship.getLocation());
			}
		} else {
			Vector2f.add(unit.getShip().getLocation(), offset, unit.getShip().getLocation());
		}
	}

	/**
	 * Puts a reserve member into the battle at the location, moving along its facing at the given
	 * speed.
	 */
	public FleetUnit deploy(FleetMember member, Vector2f location, float facing, float speed) {
		// A member not found in reserves, such as one from spawnShipOrWing, is simply not found
		// here, and deployment goes ahead.
		reserves.remove(member);
		if (crashMothballed.contains(member)) member.getRepairTracker().setCrashMothballed(true);
		// The same CR value goes to every ship made for this member, including every fighter of a
		// wing.
		float cr = member.getRepairTracker().getCR();
		FleetUnit unit;
		if (member.getType() == FleetMemberType.FIGHTER_WING) {
			FighterWingSpec wingSpec = FighterWingSpecRegistry.getFighterWingSpec(member.getSpecId());
			FighterWing wing = new FighterWing(wingSpec, owner, cr);
			unit = new FleetUnit(member, wing);
			wing.setDfm(unit);
			// The unit goes into deployed before its fighters exist, so the wing is listed even
			// while its ships are still being built.
			deployed.add(unit);
			for (int i = 0; i < wingSpec.getNumFighters(); i++) {
				Ship ship = createShip(member, HullVariantIndex.getVariant(wingSpec.getVariantId()), cr, facing, speed);
				ship.setWing(wing);
				// The AI is picked again now that the ship's wing is set, replacing the plugin
				// that createShip chose.
				ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(member, ship));
				wing.addMember(ship);
				// The first fighter becomes the leader at the given location. The others are
				// placed with getDesiredLocationFor, which is why the leader must be set before
				// them.
				if (i == 0) {
					wing.setLeader(ship);
					ship.getLocation().set(location);
				} else {
					ship.getLocation().set(wing.getDesiredLocationFor(ship, true));
				}
				// Ships join through the engine's add queue, so they are in play only after the
				// next executeAdds.
				CombatEngine.getInstance().addObject(ship);
			}
		} else {
			Ship ship = createShip(member, member.getVariant(), cr, facing, speed);
			unit = new FleetUnit(member, ship);
			deployed.add(unit);
			ship.getLocation().set(location);
			CombatEngine.getInstance().addObject(ship);
		}
		// The unit gets a sideless group of its own unless it is already in one.
		battleSide.getGroupFor(unit);
		return unit;
	}

	private Ship createShip(FleetMember member, com.fs.starfarer.loading.specs.HullVariantSpec variant, float cr, float facing, float speed) {
		Ship ship = ShipFactory.createShip(variant, member.getShipName(), null, null, defaultCommander, member);
		ship.setFleetMember(member);
		RepairTracker.applyCRToStats(cr, ship.getStats(), ship.getHullSize());
		RepairTracker.applyCRToShip(cr, ship);
		ship.setOwner(owner);
		ship.setFacing(facing);
		// The velocity is the unit vector along the facing scaled by speed, so the speed of 0 that
		// deployAll uses leaves ships at rest.
		ship.getVelocity().set(Utils.getUnitVector(facing));
		ship.getVelocity().scale(speed);
		ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(member, ship));
		ShipFactory.createStationModules(ship, null);
		return ship;
	}

	/**
	 * Spawns a ship of a variant, or a wing (an id ending in "_wing"), that was not in the fleet.
	 */
	public FleetUnit spawnShipOrWing(String id, Vector2f location, float facing, float speed) {
		// Only the "_wing" suffix decides whether the member is a wing or a ship.
		FleetMemberType type = id.endsWith("_wing") ? FleetMemberType.FIGHTER_WING : FleetMemberType.SHIP;
		FleetMember member = new FleetMember(owner, id, type);
		// A spawned member starts at the base CR, and is never in reserves or in the fleet's own
		// member list.
		member.getRepairTracker().setCR(FleetMember.getBaseCRForCrewXPLevel());
		return deploy(member, location, facing, speed);
	}

	/**
	 * Drops units whose ships are all gone or disabled, and runs the side's command: its
	 * admiral, its task managers, its battle groups and its command points.
	 */
	public void advance(float amount) {
		// The loop walks a copy, so lost units can be removed from deployed during it.
		for (FleetUnit unit : new ArrayList<FleetUnit>(deployed)) {
			if (isLost(unit)) {
				deployed.remove(unit);
				// The unit is also taken out of its battle group, and a group left empty drops off
				// the side.
				battleSide.removeMember(unit);
			}
		}
		// On the first frame this builds the order throttle if nothing has asked for it yet.
		getOrderManager().advance(amount);
		if (admiralAI != null) admiralAI.advance(amount);
		taskManager.advance(amount);
		allyTaskManager.advance(amount);
		battleSide.advance(amount);
	}

	private boolean isLost(FleetUnit unit) {
		// A wing is lost only when no fighters are left. A ship is lost when it is a hulk or the
		// engine no longer holds it, as after expiry or a retreat.
		if (unit.isFighterWing()) return unit.getWingIfFighter().getMembers().isEmpty();
		Ship ship = unit.getShip();
		return ship.isHulk() || !CombatEngine.getInstance().isInPlay(ship);
	}
}
