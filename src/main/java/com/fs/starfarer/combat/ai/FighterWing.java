/*
 * Keeps the members of one fighter wing, picks their leader and decides which fighters go back to
 * the carrier's launch bays. Each frame, advance first prunes lost members, then picks a new
 * leader if needed, and only then, while the carrier lives and has bays, recalls fighters. The
 * returning map ties each recalled fighter to the bay chosen when it was sent back, and is read
 * through isReturning and getReturnData. Formation slots from getDesiredLocationFor depend on the
 * leader and on the order of the members list.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LandingBay;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * A wing of fighters: its members and leader, the carrier it flies from, and which members are
 * on their way back to a bay. The engine advances it once a frame.
 */
public class FighterWing implements FighterWingAPI {

	public static enum Order {
		FOLLOW_LEADER,
		RETURN_TO_CARRIER
	}

	private final FighterWingSpec spec;
	private final int owner;
	/**
	 * List order matters: a member's formation slot is counted from its position here, and
	 * addMember appends each fighter once.
	 */
	private List<Ship> members = new ArrayList<Ship>();
	private Ship leader;
	private Ship sourceShip;
	private CombatFleetManager.FleetUnit dfm;
	private Order order = Order.FOLLOW_LEADER;
	/**
	 * Insertion-ordered; in this class an entry is dropped only when its fighter leaves the wing,
	 * so the map is never cleared as a whole.
	 */
	private Map<Ship, ReturningFighter> returning = new LinkedHashMap<Ship, ReturningFighter>();
	private AIEvaluation leaderThreatEval;
	private FlockingAI leaderFlockingAI;

	/**
	 * The readiness is applied to each fighter by whoever builds it.
	 */
	public FighterWing(FighterWingSpec spec, int owner, float cr) {
		this.spec = spec;
		this.owner = owner;
	}

	/**
	 * Drops members that are destroyed or gone from the battle, keeps a leader (the last one while
	 * none is left), and sends fighters that need it, or the whole wing, back to the carrier's bays.
	 */
	public void advance(float amount) {
		CombatEngine engine = CombatEngine.getInstance();
		for (Iterator<Ship> iter = members.iterator(); iter.hasNext();) {
			Ship member = iter.next();
			if (member.isHulk() || !engine.isInPlay(member)) {
				iter.remove();
				returning.remove(member);
			}
		}
		// A lost leader is replaced by the first member that is not returning, or by the first
		// member when all are returning; for example, with [A returning, B, C] the leader becomes
		// B.
		if (!members.contains(leader) && !members.isEmpty()) {
			leader = null;
			for (Ship member : members) {
				if (leader == null || (isReturning(leader) && !isReturning(member))) leader = member;
			}
		}
		// Recall needs a living carrier with bays because findBay searches them; while there are
		// none, existing return entries are kept unchanged.
		if (!isCarrierAlive() || sourceShip.getLaunchBays().isEmpty()) return;
		// The recall order lapses only once no fighter is left in the returning map.
		if (returning.isEmpty()) order = Order.FOLLOW_LEADER;
		// the wing is called back once; fighters that come out again meanwhile stay out
		if (order != Order.RETURN_TO_CARRIER && leader != null && leader.getAI() instanceof FighterAI && ((FighterAI) leader.getAI()).wingNeedsRefit(false, true)) {
			orderReturnToCarrier();
		}
		// Every frame, single fighters that need a refit are added to the returning set even when
		// the wing as a whole is not recalled.
		sendBack(false);
	}

	/**
	 * Sends the whole wing back to its living carrier's bays, to land there.
	 */
	public void orderReturnToCarrier() {
		order = Order.RETURN_TO_CARRIER;
		sendBack(true);
	}

	/**
	 * Fighters already in the map keep the bay they were given; the bay is chosen once, at the
	 * moment of recall, and is not rechosen later.
	 */
	private void sendBack(boolean all) {
		for (Ship member : members) {
			if (returning.containsKey(member) || (!all && !fighterNeedsRefit(member))) continue;
			returning.put(member, new ReturningFighter(findBay(member)));
			// what it flew until now gives way to the flight home
			if (member.getAI() instanceof Maneuver.ManeuverHost) ((Maneuver.ManeuverHost) member.getAI()).cancelCurrentManeuver();
		}
	}

	/**
	 * Picks the bay nearest to the fighter by straight-line distance; with no bays it returns
	 * null, which advance prevents by returning early.
	 */
	private LandingBay findBay(Ship fighter) {
		LandingBay best = null;
		for (LaunchBay bay : sourceShip.getLaunchBays()) {
			if (best == null || Utils.getDistance(fighter.getLocation(), bay.getLocation()) < Utils.getDistance(fighter.getLocation(), best.getLocation())) {
				best = bay;
			}
		}
		return best;
	}

	/**
	 * A fighter under half hull, or with every weapon that does not regain ammo empty.
	 */
	public boolean fighterNeedsRefit(Ship fighter) {
		// Example: at 40% hull it returns true whatever the ammo.
		if (fighter.getHullLevel() < 0.5f) return true;
		int ammoWeapons = 0;
		int empty = 0;
		for (Weapon weapon : AIUtils.getWeapons(fighter)) {
			// Weapons without ammo, or that regain it over time, are not counted; a fighter with
			// no other weapons can only qualify on hull.
			if (!weapon.usesAmmo() || weapon.getAmmoPerSecond() > 0) continue;
			ammoWeapons++;
			if (weapon.getAmmo() <= 0) empty++;
		}
		// Example: two non-regaining launchers with one at 0 gives false, both at 0 gives true.
		return ammoWeapons > 0 && empty == ammoWeapons;
	}

	/**
	 * The member's slot in a V behind the leader: pairs of fighters, one each side, row by row.
	 * Unless placing at once, the leader's position is led by half a second of its motion.
	 */
	public Vector2f getDesiredLocationFor(Ship fighter, boolean immediate) {
		// The leader, or any fighter while there is no leader, gets its own current position, so
		// it is not pulled anywhere.
		if (leader == null || fighter == leader) return new Vector2f(fighter.getLocation());
		// The index counts the non-leader members listed before this fighter; a fighter not in the
		// list gets the count of all non-leaders.
		int index = 0;
		for (Ship member : members) {
			if (member == fighter) break;
			if (member != leader) index++;
		}
		// Example: index 0 and 1 share row 1 (+90° and −90° sides), index 2 starts row 2; with
		// radii of 30 and 30, spacing is 80, so row 2 sits 160 back and 160 to the side.
		int row = index / 2 + 1;
		float spacing = leader.getCollisionRadius() + fighter.getCollisionRadius() + 20f;
		Vector2f back = Utils.getUnitVector(leader.getFacing() + 180f);
		back.scale(row * spacing);
		Vector2f side = Utils.getUnitVector(leader.getFacing() + (index % 2 == 0 ? 90f : -90f));
		side.scale(row * spacing);
		Vector2f loc = new Vector2f(leader.getLocation());
		if (!immediate) {
			loc.x += leader.getVelocity().x * 0.5f;
			loc.y += leader.getVelocity().y * 0.5f;
		}
		return new Vector2f(loc.x + back.x + side.x, loc.y + back.y + side.y);
	}

	public boolean isCarrierAlive() {
		// The carrier must be set, not a hulk and still in play; advance skips recall when this is
		// false.
		return sourceShip != null && !sourceShip.isHulk() && CombatEngine.getInstance().isInPlay(sourceShip);
	}

	public void addMember(Ship fighter) {
		if (!members.contains(fighter)) members.add(fighter);
	}

	public List<Ship> getMembers() {
		return members;
	}

	public Ship getLeader() {
		return leader;
	}

	public void setLeader(Ship leader) {
		this.leader = leader;
	}

	public boolean isLeader(Ship ship) {
		return ship == leader;
	}

	public Ship getLeaderTarget() {
		return leader == null ? null : leader.getShipTarget();
	}

	public FighterWingSpec getSpec() {
		return spec;
	}

	public int getWingOwner() {
		return owner;
	}

	/**
	 * How far from its carrier the wing fights.
	 */
	public float getRange() {
		return spec.getRange();
	}

	public Ship getSourceShip() {
		return sourceShip;
	}

	public Ship getSource() {
		// Same result as getSourceShip.
		return getSourceShip();
	}

	public void setSourceShip(Ship sourceShip) {
		this.sourceShip = sourceShip;
	}

	public CombatFleetManager.FleetUnit getDfm() {
		return dfm;
	}

	public void setDfm(CombatFleetManager.FleetUnit dfm) {
		this.dfm = dfm;
	}

	public Order getOrder() {
		return order;
	}

	public void cancelOrderAndFollowLeader() {
		// Only the order changes; fighters already in the returning map stay there.
		order = Order.FOLLOW_LEADER;
	}

	public boolean isReturning(Ship fighter) {
		return returning.containsKey(fighter);
	}

	public ReturningFighter getReturnData(Ship fighter) {
		return returning.get(fighter);
	}

	public Set<Ship> getReturning() {
		// A live view backed by the map, in recall order; removing a fighter through it cancels
		// that fighter's recall.
		return returning.keySet();
	}

	public AIEvaluation getLeaderThreatEval() {
		return leaderThreatEval;
	}

	public void setLeaderThreatEval(AIEvaluation leaderThreatEval) {
		this.leaderThreatEval = leaderThreatEval;
	}

	public FlockingAI getLeaderFlockingAI() {
		return leaderFlockingAI;
	}

	public void setLeaderFlockingAI(FlockingAI leaderFlockingAI) {
		this.leaderFlockingAI = leaderFlockingAI;
	}
}
