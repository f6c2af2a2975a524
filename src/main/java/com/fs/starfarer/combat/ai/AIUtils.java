/*
 * Answers the combat AIs' questions about the engine's ships. Nearest-match finders all run
 * through one linear scan with a predicate. Counts and weights measure nearby enemies, estimates
 * cover aim points and closing speeds, and helpers issue turn and thrust commands. Every query
 * walks the live object list from CombatEngine on each call, so results reflect the current frame
 * and cost grows with the ship count. Enemy status always goes through isEnemy, so the asking ship
 * and hulks never qualify.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.prototype.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.lwjgl.util.vector.Vector2f;

/**
 * Searches and measures over the engine's ships that the combat AIs share. Enemies are live ships
 * that the asking ship counts as enemies; fighters count only where the caller asks for them.
 */
public class AIUtils {

	/**
	 * Selects which side of the facing line findFlankContact searches, by the sign of a cross
	 * product.
	 */
	public static enum Side {
		POSITIVE,
		NEGATIVE
	}

	/**
	 * A ship found on one flank.
	 */
	public static class Contact {
		private final CollidableEntity entity;
		public Contact(CollidableEntity entity) {
			this.entity = entity;
		}
		public CollidableEntity getEntity() {
			return entity;
		}
	}

	private static List<Ship> getShips() {
		// Fetched fresh from the engine on each call; no list is kept between frames.
		return CombatEngine.getInstance().getObjects().getList(Ship.class);
	}

	public static boolean isEnemy(Ship ship, Ship other) {
		// The identity and hulk checks come first, so a ship is never its own enemy and a wreck is
		// never an enemy on any side.
		return other != ship && !other.isHulk() && ship.isEnemyOf(other);
	}

	/**
	 * The ship nearest to loc within range that passes the test; null if none.
	 */
	private static Ship findNearest(Vector2f loc, float range, Predicate<Ship> test) {
		Ship best = null;
		// Starting at Float.MAX_VALUE lets the first passing ship win. A range of Float.MAX_VALUE
		// makes the search effectively unbounded.
		float bestDist = Float.MAX_VALUE;
		for (Ship other : getShips()) {
			if (!test.test(other)) continue;
			float dist = Utils.getDistance(loc, other.getLocation());
			// A ship exactly at range still counts. The >= keeps the first ship on a distance tie,
			// so ties follow the engine's list order.
			if (dist > range || dist >= bestDist) continue;
			best = other;
			bestDist = dist;
		}
		return best;
	}

	public static Ship findNearestEnemyAt(Ship ship, Vector2f loc, float range, boolean includeFighters) {
		// Distance is measured from loc rather than from the ship, so a caller can search around
		// any point while still using the ship's enemies.
		return findNearest(loc, range, s -> isEnemy(ship, s) && (includeFighters || !s.isFighter()));
	}

	public static Ship findNearestEnemy(Ship ship, boolean includeFighters, float range) {
		return findNearestEnemyAt(ship, ship.getLocation(), range, includeFighters);
	}

	public static Ship findNearestEnemy(Ship ship, boolean includeFighters) {
		return findNearestEnemy(ship, includeFighters, Float.MAX_VALUE);
	}

	public static Ship findNearestEnemyInRange(Ship ship, float range, boolean includeFighters) {
		return findNearestEnemy(ship, includeFighters, range);
	}

	public static Ship getNearestEnemy(Ship ship, float range) {
		return findNearestEnemy(ship, true, range);
	}

	/**
	 * Nearest non-fighter enemy.
	 */
	public static Ship findNearbyEnemy(Ship ship, float range) {
		return findNearestEnemy(ship, false, range);
	}

	/**
	 * Any enemy, civilian craft included.
	 */
	public static Ship findNearestTarget(Ship ship, boolean includeFighters) {
		return findNearestEnemy(ship, includeFighters);
	}

	/**
	 * Nearest enemy that can fight, fighters included.
	 */
	public static Ship findNearestThreat(Ship ship, float range) {
		// Fighters are never filtered out here. isNonCombat(false) drops enemies that cannot
		// fight.
		return findNearest(ship.getLocation(), range, s -> isEnemy(ship, s) && !s.isNonCombat(false));
	}

	public static Ship findNearestThreat(Ship ship, boolean includeFighters) {
		return findNearest(ship.getLocation(), Float.MAX_VALUE,
				s -> isEnemy(ship, s) && !s.isNonCombat(false) && (includeFighters || !s.isFighter()));
	}

	/**
	 * The enemy with the largest hull, the nearest of those; fighters are never a priority.
	 */
	public static Ship findPriorityTarget(Ship ship) {
		Ship best = null;
		for (Ship other : getShips()) {
			if (!isEnemy(ship, other) || other.isFighter()) continue;
			// A higher HullSize ordinal always replaces the current best, and equal sizes go to
			// the nearer ship. A cruiser 3000 away therefore beats a destroyer 500 away.
			if (best == null || other.getHullSize().ordinal() > best.getHullSize().ordinal() ||
					(other.getHullSize() == best.getHullSize() &&
					Utils.getDistance(ship.getLocation(), other.getLocation()) < Utils.getDistance(ship.getLocation(), best.getLocation()))) {
				best = other;
			}
		}
		return best;
	}

	/**
	 * The ship's own target while it is a live enemy, else the nearest non-fighter enemy.
	 */
	public static Ship findChaseTarget(Ship ship) {
		Ship target = ship.getShipTarget();
		// A target that became a hulk or stopped being an enemy fails isEnemy and is replaced in
		// the result, while the ship's own target field is left untouched.
		if (target != null && isEnemy(ship, target)) return target;
		return findNearestEnemy(ship, false);
	}

	/**
	 * The nearest other non-fighter ship, of any side, closer than twice the two radii.
	 */
	public static Ship findShipToAvoid(Ship ship) {
		// Any side counts, allies included. Example: radii 100 and 60 give a threshold of 320, so
		// a ship 300 away is returned and one 330 away is not.
		return findNearest(ship.getLocation(), Float.MAX_VALUE, s -> s != ship && !s.isFighter() &&
				Utils.getDistance(ship.getLocation(), s.getLocation()) < 2f * (ship.getCollisionRadius() + s.getCollisionRadius()));
	}

	public static Ship findClosestShipTo(int owner, Vector2f loc, boolean includeFighters) {
		// Matches by owner id rather than by enemy status, so it finds the closest ship of any
		// given side; hulks never match.
		return findNearest(loc, Float.MAX_VALUE, s -> s.getOwner() == owner && !s.isHulk() && (includeFighters || !s.isFighter()));
	}

	/**
	 * The nearest entity of another owner whose collision class is listed, with its edge within range.
	 */
	public static CollidableEntity findClosestEnemy(Vector2f loc, int owner, float range, CollisionClass [] classes) {
		List<CollisionClass> allowed = Arrays.asList(classes);
		CollidableEntity best = null;
		float bestDist = Float.MAX_VALUE;
		for (CollidableEntity entity : CombatEngine.getInstance().getObjects().getList(CollidableEntity.class)) {
			if (entity.getOwner() == owner || entity.isExpired() || !allowed.contains(entity.getCollisionClass())) continue;
			// Only ships are checked for being hulks; other entities are dropped only by
			// isExpired.
			if (entity instanceof Ship && ((Ship) entity).isHulk()) continue;
			float dist = Utils.getDistance(loc, entity.getLocation());
			// Range is measured to the entity's edge: with range 500, an entity of radius 100
			// counts up to 600 from loc. The winner is still chosen by centre distance.
			if (dist > range + entity.getCollisionRadius() || dist >= bestDist) continue;
			best = entity;
			bestDist = dist;
		}
		return best;
	}

	public static CollidableEntity findTarget(Ship ship, CollisionClass [] classes) {
		return findClosestEnemy(ship.getLocation(), ship.getOwner(), Float.MAX_VALUE, classes);
	}

	/**
	 * The nearest enemy of the ship near the location, leaving out one ship; for a target, the
	 * nearest of its enemies that could back up an attack on it.
	 */
	public static Ship findNearestEnemyNear(Ship ship, Vector2f loc, float range, Ship exclude) {
		// A null exclude leaves nothing out, since no ship in the list is null.
		return findNearest(loc, range, s -> s != exclude && isEnemy(ship, s));
	}

	/**
	 * The nearest ship on one flank within 3000: POSITIVE is left of the facing, NEGATIVE right.
	 */
	public static Contact findFlankContact(Ship ship, Side side, boolean allies, Object exclude) {
		// The facing is turned into a unit vector so the cross product below depends only on
		// direction.
		Vector2f facing = Utils.getUnitVector(ship.getFacing());
		Ship found = findNearest(ship.getLocation(), 3000f, s -> {
			if (s == ship || s == exclude || s.isHulk() || s.isFighter()) return false;
			// Owner alone decides here, not isEnemy: allies true keeps the ship's own side, false
			// keeps every other owner.
			if (allies != (s.getOwner() == ship.getOwner())) return false;
			Vector2f offset = Utils.subtract(s.getLocation(), ship.getLocation());
			// This is the 2D cross product of facing and offset. For facing (1,0), an offset of
			// (0,100) gives 100, so that ship is POSITIVE. A ship dead ahead or behind gives 0 and
			// matches neither side.
			float cross = facing.x * offset.y - facing.y * offset.x;
			return side == Side.POSITIVE ? cross > 0 : cross < 0;
		});
		return found == null ? null : new Contact(found);
	}

	/**
	 * Enemies of at least the given size within range of the ship and inside the arc centred on
	 * the direction to the location.
	 */
	public static int countShipsNear(Ship ship, Vector2f loc, float arc, float range, HullSize size, Object exclude) {
		// The arc is centred on the bearing from the ship to loc, so loc only sets a direction;
		// distances are still measured from the ship.
		float dir = Utils.getAngle(ship.getLocation(), loc);
		int count = 0;
		for (Ship other : getShips()) {
			// Size filters by HullSize ordinal, leaving out every enemy with a lower ordinal than
			// the one passed.
			if (other == exclude || !isEnemy(ship, other) || other.getHullSize().ordinal() < size.ordinal()) continue;
			if (Utils.getDistance(ship.getLocation(), other.getLocation()) > range) continue;
			if (!Utils.isInArc(dir, arc, ship.getLocation(), other.getLocation())) continue;
			count++;
		}
		return count;
	}

	/**
	 * Enemies, wing members aside, that can bring their weapons to bear on the ship within the
	 * given time at their top speed.
	 */
	public static int countThreats(Ship ship, float time) {
		int count = 0;
		for (Ship other : getShips()) {
			if (!isEnemy(ship, other) || other.isNonCombat(false)) continue;
			// Only a wing's leader counts, so a whole wing adds one threat rather than one per
			// fighter.
			if (other.getWing() != null && !other.getWing().isLeader(other)) continue;
			// Example: distance 2000, weapon range 800 and radii 100 and 50 give a gap of 1050. An
			// enemy at speed 150 counts for time 8 (1200) but not for time 5 (750).
			float gap = Utils.getDistance(ship.getLocation(), other.getLocation()) - getMaxRange(other) -
					ship.getCollisionRadius() - other.getCollisionRadius();
			if (gap <= other.getMaxSpeed() * time) count++;
		}
		return count;
	}

	/**
	 * Non-fighter ships other than the two that stand across the line from ship to other, within
	 * range of the ship.
	 */
	public static int countBlockers(Ship ship, Ship other, float range) {
		int count = 0;
		for (Ship s : getShips()) {
			if (s == ship || s == other || s.isFighter()) continue;
			if (Utils.getDistance(ship.getLocation(), s.getLocation()) > range) continue;
			// This is the foot of the perpendicular from s onto the line through the two ships.
			Vector2f p = com.fs.util.GeometryUtil.projectPoint(ship.getLocation(), other.getLocation(), s.getLocation());
			// The dot product is positive only when the foot lies strictly between the two
			// centres. A ship beside the shooter or beyond the target is not counted.
			boolean between = Vector2f.dot(Utils.subtract(p, ship.getLocation()), Utils.subtract(other.getLocation(), p)) > 0;
			// A ship blocks when its centre lies within its own radius plus the shooter's radius
			// of the line, so wider shooters see more blockers.
			if (between && Utils.getDistance(p, s.getLocation()) < s.getCollisionRadius() + ship.getCollisionRadius()) count++;
		}
		return count;
	}

	/**
	 * A ship's weight in a fight: 1 per frigate, doubling per hull size, a quarter for a fighter.
	 */
	public static float getWeight(Ship ship) {
		switch (ship.getHullSize()) {
		case FIGHTER: return 0.25f;
		case FRIGATE: return 1f;
		case DESTROYER: return 2f;
		case CRUISER: return 4f;
		case CAPITAL_SHIP: return 8f;
		// Sizes not listed weigh 0 and add nothing to threat or strength sums.
		default: return 0f;
		}
	}

	/**
	 * Summed weight, scaled by hull level, of enemies within range whose direction lies in the arc
	 * around the angle, taken relative to the ship's facing.
	 */
	public static float measureNearbyThreat(Ship ship, float angle, float arc, float range, boolean includeFighters) {
		float total = 0f;
		for (Ship other : getShips()) {
			if (!isEnemy(ship, other) || other.isNonCombat(false) || (!includeFighters && other.isFighter())) continue;
			if (Utils.getDistance(ship.getLocation(), other.getLocation()) > range) continue;
			// An arc of 360 or more skips the test. The arc's centre is relative to facing, so
			// angle 0 looks ahead and 180 looks behind.
			if (arc < 360f && !Utils.isInArc(ship.getFacing() + angle, arc, ship.getLocation(), other.getLocation())) continue;
			// Example: a cruiser at half hull adds 4 × 0.5 = 2, and an undamaged frigate adds 1.
			total += getWeight(other) * other.getHullLevel();
		}
		return total;
	}

	/**
	 * The ship's weight scaled by its hull level, with its allies within 2000 added if asked.
	 */
	public static float measureOwnStrength(Ship ship, boolean includeAllies) {
		// The ship's own term is always counted, even if it is non-combat. Allies are filtered by
		// owner, hulk state and isNonCombat.
		float total = getWeight(ship) * ship.getHullLevel();
		if (!includeAllies) return total;
		for (Ship other : getShips()) {
			if (other == ship || other.isHulk() || other.getOwner() != ship.getOwner() || other.isNonCombat(false)) continue;
			if (Utils.getDistance(ship.getLocation(), other.getLocation()) > 2000f) continue;
			total += getWeight(other) * other.getHullLevel();
		}
		return total;
	}

	/**
	 * The radius to test hits against from a point: a raised shield's, else three quarters of the
	 * collision radius.
	 */
	public static float getTargetRadius(Vector2f from, CollidableEntity entity, boolean useShield) {
		if (useShield && entity.getShield() != null && entity.getShield().isOn()) {
			return entity.getShield().getRadius();
		}
		return entity.getCollisionRadius() * 0.75f;
	}

	/**
	 * Where to aim at the target: its location led by its velocity over the shots' flight time,
	 * scaled by the accuracy; no lead beyond maxRange.
	 */
	public static Vector2f getAimPoint(Ship ship, float accuracy, Ship target, float maxRange) {
		// This is a copy, so leading it never moves the target.
		Vector2f point = new Vector2f(target.getLocation());
		float dist = Utils.getDistance(ship.getLocation(), target.getLocation());
		float speed = 0f;
		int count = 0;
		for (Weapon weapon : getWeapons(ship)) {
			// Beams and weapons without projectile speed are left out of the average. If only
			// those remain, count stays 0 and the target's current location is returned.
			if (weapon.isBeam() || weapon.getProjectileSpeed() <= 0) continue;
			speed += weapon.getProjectileSpeed();
			count++;
		}
		if (count == 0 || dist > maxRange) return point;
		// Example: projectile speeds 500 and 1000 average 750, and a distance of 1500 gives 2 s.
		// Accuracy 0.5 makes the lead 1 s, so a target moving at (100,0) is aimed 100 ahead.
		float time = dist / (speed / count) * Math.max(0f, Math.min(1f, accuracy));
		point.x += target.getVelocity().x * time;
		point.y += target.getVelocity().y * time;
		return point;
	}

	/**
	 * How fast the distance between the two ships shrinks; negative while they part.
	 */
	public static float getClosingSpeed(Ship ship, Ship other) {
		Vector2f dir = Utils.normalize(Utils.subtract(other.getLocation(), ship.getLocation()));
		Vector2f relVel = Utils.subtract(ship.getVelocity(), other.getVelocity());
		// Example: a ship moving at 100 straight at a still target gives 100. If the target flees
		// along that line at 40, the result is 60.
		return Vector2f.dot(relVel, dir);
	}

	public static float getPursuitSpeed(Ship ship, Ship pursuer) {
		// The arguments are swapped, so the result is how fast the pursuer closes on the ship.
		return getClosingSpeed(pursuer, ship);
	}

	/**
	 * The speed at which the missile closes on the target; MirvAI divides the distance by it.
	 */
	public static float getClosingSpeed(Missile missile, CollidableEntity target) {
		Vector2f dir = Utils.normalize(Utils.subtract(target.getLocation(), missile.getLocation()));
		// Positive while the missile's velocity relative to the target points toward it.
		return Vector2f.dot(Utils.subtract(missile.getVelocity(), target.getVelocity()), dir);
	}

	/**
	 * Size weight (1, 3, 7) of the target's working weapons that reach the ship.
	 */
	public static float getThreatLevel(Ship ship, Ship target) {
		// The distance is taken edge to edge, so a weapon counts once its range covers the gap
		// between hulls. Overlapping hulls give a negative gap, and then every working weapon
		// counts.
		float dist = Utils.getDistance(ship.getLocation(), target.getLocation()) - ship.getCollisionRadius() - target.getCollisionRadius();
		float level = 0f;
		for (Weapon weapon : getWeapons(target)) {
			if (weapon.getRange() < dist) continue;
			// Example: two medium weapons and one large weapon in reach give 3 + 3 + 7 = 13.
			level += getSizeWeight(weapon);
		}
		return level;
	}

	static float getSizeWeight(Weapon weapon) {
		switch (weapon.getSize()) {
		case MEDIUM: return 3f;
		case LARGE: return 7f;
		// Small weapons and any other size weigh 1.
		default: return 1f;
		}
	}

	/**
	 * How far a carrier's wings reach, or the ship's weapon reach if it launches none.
	 */
	public static float getStrikeRange(Ship ship, Object target) {
		float range = 0f;
		for (LaunchBay bay : ship.getLaunchBays()) {
			// The longest wing range among the bays wins; bays with no wing are skipped.
			if (bay.getWing() != null) range = Math.max(range, bay.getWing().getRange());
		}
		// With no bays or only empty ones, the range stays 0 and falls back to the longest weapon
		// reach.
		if (range > 0) return range;
		return getMaxRange(ship);
	}

	public static boolean isPositionBlocked(Ship ship, Vector2f position) {
		for (Ship other : getShips()) {
			// Fighters never block a position. Overlap is judged by centre distance against the
			// two collision radii summed.
			if (other == ship || other.isFighter()) continue;
			if (Utils.getDistance(position, other.getLocation()) < other.getCollisionRadius() + ship.getCollisionRadius()) return true;
		}
		return false;
	}

	/**
	 * Working weapons of all the ship's groups.
	 */
	public static List<Weapon> getWeapons(Ship ship) {
		List<Weapon> result = new java.util.ArrayList<Weapon>();
		for (WeaponGroup group : ship.getGroups()) {
			for (Weapon weapon : group.getWeapons()) {
				// Disabled weapons are left out here, so range, DPS, aim and threat figures built
				// on this list ignore them.
				if (!weapon.isDisabled()) result.add(weapon);
			}
		}
		return result;
	}

	public static float getMaxRange(Ship ship) {
		float range = 0f;
		for (Weapon weapon : getWeapons(ship)) {
			// This is 0 for a ship with no working weapon, so countThreats then needs it to close
			// to touching distance.
			range = Math.max(range, weapon.getRange());
		}
		return range;
	}

	public static float getDps(Ship ship) {
		float dps = 0f;
		for (Weapon weapon : getWeapons(ship)) {
			dps += weapon.getDerivedStats().getDps();
		}
		return dps;
	}

	/**
	 * Turns toward the point and thrusts; slowing down near it if asked. Returns the distance left.
	 */
	public static float moveToward(Ship ship, Vector2f point, boolean slowDown) {
		float dist = Utils.getDistance(ship.getLocation(), point);
		float off = turnToward(ship, point);
		// This is the stopping distance v²/(2a), with deceleration floored at 1 so that it never
		// divides by zero. Example: speed 200 and deceleration 100 give 200.
		float stopping = ship.getVelocity().lengthSquared() / (2f * Math.max(1f, ship.getEngineController().getDeceleration()));
		// Braking takes priority. Otherwise the ship thrusts only once its facing is within 45
		// degrees of the point, so it does not push sideways while still turning.
		if (slowDown && dist < stopping + ship.getCollisionRadius()) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.DECELERATE, null));
		} else if (off < 45f) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.ACCELERATE, null));
		}
		return dist;
	}

	/**
	 * Issues a turn toward the point; returns how far, in degrees, the facing is off it.
	 */
	public static float turnToward(Ship ship, Vector2f point) {
		float delta = Utils.signedAngleTo(ship.getFacing(), ship.getLocation(), point);
		// A 1-degree dead band stops the ship switching between turn commands when nearly aligned.
		// A positive angle turns left.
		if (delta > 1f) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TURN_LEFT, null));
		} else if (delta < -1f) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TURN_RIGHT, null));
		}
		return Math.abs(delta);
	}

	/**
	 * Thrusts while the ship is slower than the given speed.
	 */
	public static void accelerate(Ship ship, float speed) {
		if (ship.getVelocity().length() < speed) {
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.ACCELERATE, null));
		}
	}

	public static void assignTarget(Ship ship, Ship target) {
		ship.setShipTarget(target);
	}

	public static Orderable getOrderable(Ship ship) {
		if (ship != null && ship.getAI() instanceof Orderable) return (Orderable) ship.getAI();
		return null;
	}

	public static boolean sameLeader(Ship leader, Ship other) {
		return leader == other;
	}

	/**
	 * Moves the point back inside the map's bounds.
	 */
	public static void steerInside(Vector2f location, BattleMap map) {
		// The caller's vector is clamped in place; nothing is returned.
		location.x = Math.max(map.getMinX(), Math.min(map.getMaxX(), location.x));
		location.y = Math.max(map.getMinY(), Math.min(map.getMaxY(), location.y));
	}

	/**
	 * 1 when the ship was hit within the time, else 0.
	 */
	public static int getRecentHitCount(Ship ship, float time) {
		// Only the time since the last hit is read, so the result is 1 at most, however many hits
		// landed.
		return ship.getSinceLastDamageTaken() < time ? 1 : 0;
	}

	/**
	 * The captain's personality, "steady" for a ship with no captain on record.
	 */
	public static String getPersonality(Ship ship) {
		// The lookup goes by the original owner, not the current one.
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		CombatFleetManager.FleetUnit unit = manager == null ? null : manager.getDeployedFleetMember(ship);
		// A missing manager, deployed unit, member or captain all give the default.
		if (unit == null || unit.getMember() == null || unit.getMember().getCaptain() == null) return "steady";
		return unit.getMember().getCaptain().getPersonality();
	}

	/**
	 * Uncrewed drones never hold back.
	 */
	public static boolean isAlwaysReckless(Ship ship) {
		return ship.isDrone();
	}

	/**
	 * Top speed with the ship system's speed bonus.
	 */
	public static float getMaxSpeed(Ship ship) {
		float speed = ship.getEngineController().getEffectiveMaxSpeed();
		// A ship with no system gets the engine's effective top speed alone.
		if (ship.getSystem() != null) speed += ship.getSystem().getSpec().getAIHints().getSpeedBonus();
		return speed;
	}

	/**
	 * Ships that cannot take a place in a line: retreating ships, stations and their modules.
	 */
	public static boolean isExcluded(Ship other, Ship ship) {
		return other.isRetreating() || other.getParentStation() != null || other.getFixedLocation() != null;
	}
}
