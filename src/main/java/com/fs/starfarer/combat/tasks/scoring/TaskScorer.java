/*
 * Scores how well a fleet unit, either a ship or a fighter wing, suits each combat task type.
 * scoreTasks gets the unit's overall value from getUnitValue and a per-task weight from
 * getTaskWeight. For every task with a positive weight it records a suitability of value times
 * weight and adds that task's versatility worth. Most weights come from weightByScorer, which sums
 * size-scaled weapon scores from a WeaponScorer, applies the ship system's task hint and divides
 * by a hull size factor. Fighter wings are also checked against their spec's fighter count for
 * being understrength or formed.
 */
package com.fs.starfarer.combat.tasks.scoring;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatOrders.OrderType;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.SystemAIHints.TaskHints.Hint;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskScorer {

	/**
	 * Tasks with zero or negative weight get no suitability entry and add no versatility, so the
	 * profile lists only tasks the unit can take on. Example: a value of 40 and a weight of 0.5
	 * give a suitability value of 20.
	 */
	public static MemberTaskProfile scoreTasks(FleetUnit unit, List<CombatTaskType> tasks) {
		MemberTaskProfile profile = new MemberTaskProfile(unit);
		
		float totalValue = getUnitValue(unit);
		
		profile.setValue(totalValue);
		
		int totalVersatility = 0;
		
		for (CombatTaskType task : tasks) {
			float weight = getTaskWeight(unit, task);
			if (weight < 0) weight = 0;
			if (weight <= 0) continue;
			TaskSuitability suit = new TaskSuitability(task, unit, weight);
			suit.setValue(totalValue * weight);
			profile.putSuitability(task, suit);
			totalVersatility += task.getVersatilityWorth();
		}
		profile.setVersatility(totalVersatility);
		return profile;
	}
	
	/**
	 * Wraps the single task in a list and scores it through the same path as scoreTasks.
	 */
	public static MemberTaskProfile scoreTask(FleetUnit unit, CombatTaskType task) {
		List<CombatTaskType> tasks = new ArrayList<CombatTaskType>();
		tasks.add(task);
		return scoreTasks(unit, tasks);
	}
	
	private static float getTaskWeight(FleetUnit unit, CombatTaskType task) {
		// A wing down to its minimum fighter count weighs zero for every task except
		// RALLY_FIGHTERS and STRIKE_FORCE.
		if (unit.isFighterWing() && task != CombatTaskType.RALLY_FIGHTERS && task != CombatTaskType.STRIKE_FORCE) { 
			if (isWingUnderstrength(unit)) return 0;
		}
		// CONTROL and AVOID weigh zero, and so does any task type with no case here. FULL_ESCORT
		// takes the better of the destroyer and light escort weights.
		switch (task) {
		case RECON:
		case CAPTURE:
			return captureWeight(unit, task);
		case STRIKE_FORCE:
			return supportWeight(unit, task);
		case STRIKE:
			return carrierWeight(unit, task);
		case RALLY_FIGHTERS:
			return rallyFightersWeight(unit, task);
		case CARRIER_GROUP:
			return carrierGroupWeight(unit, task);
		case CONTROL:
			return 0.0f;
		case PATROL:
			return patrolWeight(unit, task);
		case ASSAULT: 
		case ENGAGE:
			return assaultWeight(unit, task);
		case DEFEND:
			return defendWeight(unit, task);
		case AVOID:
			return 0.0f;
		case RALLY_TASK_FORCE:
			return rallyTaskForceWeight(unit, task);
		case CIVILIAN_CRAFT:
			return civilianCraftWeight(unit, task);
		case INTERCEPT:
			return assaultWeight(unit, task);
		case HARASS:
			return harassWeight(unit, task);
		case LIGHT_ESCORT:
			return lightEscortWeight(unit, task);
		case DESTROYER_ESCORT:
			return destroyerEscortWeight(unit, task);
		case FULL_ESCORT:
			return Math.max(destroyerEscortWeight(unit, task), lightEscortWeight(unit, task));
		}
		return 0;
	}
	
	private static float harassWeight(FleetUnit unit, CombatTaskType task) {
		// Only hull sizes below cruiser can harass. The range-based weight is then multiplied by
		// captureWeight, which is 0 or 1 for non-interceptor units, so slow units drop to zero.
		if (unit.getMember().getHullSpec().getHullSize().ordinal() >= HullSize.CRUISER.ordinal()) return 0;
		
		WeaponScorer scorer = new WeaponScorer.RangeScorer();
		float weight = weightByScorer(unit, scorer, task);
		
		weight *= captureWeight(unit, CombatTaskType.CAPTURE);
				
		return weight;
	}
	
	private static float supportWeight(FleetUnit unit, CombatTaskType task) {
		// Only bomber or support wings join a strike force, and they get full weight; every ship
		// weighs zero.
		if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isBomber()) {
			return 1.0f;
		} else if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isSupport()) {
			return 1.0f;
		}
				
		return 0;
	}
	
	private static float rallyFightersWeight(FleetUnit unit, CombatTaskType task) {
		// Reads the unit's current orders so that a wing already carrying out a rally keeps the
		// task until it has formed again.
		CombatOrders orders = CombatEngine.getInstance().
									getFleetManager(unit.getOwner()).
									getTaskManager(unit.isAlly()).
									getOrdersForFleetMember(unit);
		
		// An understrength wing always rallies. Otherwise, an unformed wing rallies only if its
		// current orders are a RALLY_FIGHTERS combat task.
		if (unit.isFighterWing() && isWingUnderstrength(unit)) {
			return 1.0f;
		} else if (unit.isFighterWing() && (!isWingFormed(unit) && orders != null &&
			orders.getOrderType() == OrderType.CARRY_OUT_COMBAT_TASK &&
			orders.getTaskProfile().getTaskType() == CombatTaskType.RALLY_FIGHTERS)) {
			return 1.0f;
		}
		return 0;
	}
	
	/**
	 * Fighter wings return before getShip is used; any carrier ship gets full weight for STRIKE.
	 */
	private static float carrierWeight(FleetUnit unit, CombatTaskType task) {
		if (unit.isFighterWing()) return 0;
		if (unit.getShip().isCarrier()) return 1f;
		return 0;
	}

	/**
	 * A wing is formed only when it has a leader, no non-returning member is more than 750 units
	 * from that leader, and the non-returning member count equals the spec's fighter count.
	 * Example: a 4-fighter wing with one member returning has 3 of 4 and is not formed.
	 */
	public static boolean isWingFormed(FleetUnit wing) {
		if (!wing.isFighterWing()) return false;
		if (wing.getWingIfFighter() == null) return false;
		
		int totalMembers = wing.getWingIfFighter().getSpec().getNumFighters(); 
		int currMembers = wing.getWingIfFighter().getMembers().size() - wing.getWingIfFighter().getReturning().size();

		// the wing is not formed while any active member is too far from the leader
		float maxDist = 0;
		FighterWing fw = wing.getWingIfFighter();
		Ship leader = fw.getLeader();
		if (leader == null) return false;
		for (Ship fighter : fw.getMembers()) {
			if (fighter == leader) continue;
			if (fw.isReturning(fighter)) continue;
			float dist = Utils.distance(leader.getLocation(), fighter.getLocation());
			if (dist > maxDist) maxDist = dist;
		}
		if (maxDist > 750f) return false;
		
		if (totalMembers == currMembers) return true;
		return false;
	}
	
	/**
	 * Also returns true for a wing with no members, because the loop then finds no non-returning
	 * fighter.
	 */
	public static boolean hasNoReturningMembers(FleetUnit wing) {
		if (!wing.isFighterWing()) return false;
		FighterWing fw = wing.getWingIfFighter();
		if (fw == null) return false;
		
		// true only when every member of the wing is returning
		for (Ship fighter : fw.getMembers()) {
			if (!fw.isReturning(fighter)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The understrength threshold grows with the spec's fighter count: 1 allows 0 active fighters,
	 * 2 to 3 allow 1, 4 to 5 allow 2, and larger wings allow 3.
	 */
	public static boolean isWingUnderstrength(FleetUnit wing) {
		if (!wing.isFighterWing()) return false;
		if (wing.getWingIfFighter() == null) return false;

		int remaining = 0;
		switch (wing.getWingIfFighter().getSpec().getNumFighters()) {
		case 1: remaining = 0; break;
		case 2:
		case 3: remaining = 1; break;
		case 4:
		case 5: remaining = 2; break;
		default:
			remaining = 3;
		}

		int total = wing.getWingIfFighter().getMembers().size() - wing.getWingIfFighter().getReturning().size(); 
		
		// Example: a 4-fighter wing with 3 members, one of them returning, has 2 active fighters.
		// That is not above the threshold of 2, so the wing is understrength.
		if (total > remaining) return false;
		return true;
	}
	
	/**
	 * Counts every weapon equally by size, then zeroes the weight for units that captureWeight
	 * rejects.
	 */
	private static float patrolWeight(FleetUnit unit, CombatTaskType task) {
		WeaponScorer scorer = new WeaponScorer.UnitScorer();
		float weight = weightByScorer(unit, scorer, task);
		weight *= captureWeight(unit, CombatTaskType.CAPTURE);
		return weight;
	}
	
	/**
	 * The task goes to ships whose long-range ammo weapons outweigh their assault weapons. The
	 * assault weight is scaled by 0.9 before the comparison. Example: long-range 0.3 against
	 * assault 0.3 compares with 0.27, so 0.3 is returned.
	 */
	private static float rallyTaskForceWeight(FleetUnit unit, CombatTaskType task) {
		WeaponScorer scorerR = new WeaponScorer.LongRangeAmmoScorer();
		float weightR = weightByScorer(unit, scorerR, task);
		
		WeaponScorer scorer = new WeaponScorer.NonFighterScorer();
		float weight = weightByScorer(unit, scorer, CombatTaskType.ASSAULT);
		
		weight *= 0.9f;
		if (weight > weightR) return 0;
		
		return weightR;
	}

	
	/**
	 * Every weapon scores 1, so the weight is the size-weighted weapon count, adjusted by the
	 * system hint and divided by the hull factor.
	 */
	private static float defendWeight(FleetUnit unit, CombatTaskType task) {
		WeaponScorer scorer = new WeaponScorer.ConstantScorer();
		float weight = weightByScorer(unit, scorer, task);
		return weight;
	}
	
	private static float civilianCraftWeight(FleetUnit unit, CombatTaskType task) {
		if (unit.getMember().isCivilian()) return 1;
		return 0;
	}
	
	
	private static float carrierGroupWeight(FleetUnit unit, CombatTaskType task) {
		// Uses the variant's carrier flag, whereas carrierWeight asks the ship itself.
		if (unit.getShip().getVariant().isCarrier()) return 1;
		return 0;
	}
	
	private static float destroyerEscortWeight(FleetUnit unit, CombatTaskType task) {
		// Only destroyers qualify, and their weapons are weighted toward point defense and
		// anti-fighter use.
		if (!unit.getShip().isDestroyer()) return 0; 
		
		WeaponScorer scorer = new WeaponScorer.FighterPriorityScorer();
		float weight = weightByScorer(unit, scorer, task);
		weight *= 1f;
		return weight;
	}
	
	private static float lightEscortWeight(FleetUnit unit, CombatTaskType task) {
		// Interceptor wings always qualify and bomber wings never do. Any other unit qualifies
		// only if its ship is a fighter or frigate, and it is then scored toward anti-fighter
		// weapons.
		if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isInterceptor()) {
			return 1.0f;
		} else if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isBomber()) {
			return 0.0f;
		} else if (unit.getShip().isFighter() || unit.getShip().isFrigate()) {
			WeaponScorer scorer = new WeaponScorer.FighterPriorityScorer();
			return weightByScorer(unit, scorer, task);
		}
		return 0;
	}
	

	private static float assaultWeight(FleetUnit unit, CombatTaskType task) {
		// Assault wings get full weight without any weapon check. Everything else is scored with
		// point-defense, anti-fighter and very long range weapons nearly discounted.
		if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isAssault()) {
			return 1.0f;
		}
		WeaponScorer scorer = new WeaponScorer.NonFighterScorer();
		return weightByScorer(unit, scorer, task);
	}
	
	/**
	 * Interceptor wings always get 1. Otherwise only frigate-sized or smaller hulls qualify,
	 * getting 1 when the cruise speed value is at least 120 and 0 below that.
	 */
	private static float captureWeight(FleetUnit unit, CombatTaskType task) {
		if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isInterceptor()) {
			return 1.0f;
		}
		if (unit.getMember().getHullSpec().getHullSize().ordinal() > HullSize.FRIGATE.ordinal()) return 0;
		
		float value = getCruiseSpeedValue(unit);
		if (value > 250) value = 250.0f;
		float weight = (value - 120 + 20) / (250 - 120 + 20);
		if (value < 120) weight = 0;
		else weight = 1;
		
		return weight;
	}
	
	/**
	 * Returns 0 for a speed value below 100. From 100 up to the cap of 250 the weight ramps
	 * linearly from 0 to 1 and is then multiplied by the anti-frigate weapon weight. Example: a
	 * speed of 175 gives 0.5.
	 */
	private static float frigateSupportWeight(FleetUnit unit, CombatTaskType task) {
		if (unit.isFighterWing() && unit.getWingIfFighter().getSpec().isBomber()) {
			return 0.0f;
		}
		if (unit.getMember().getHullSpec().getHullSize().ordinal() > HullSize.FRIGATE.ordinal()) return 0;
		
		float value = getCruiseSpeedValue(unit);
		if (value > 250) value = 250.0f;
		float weight = (value - 100) / (250 - 100);
		if (value < 100) return 0;
		
		WeaponScorer scorer = new WeaponScorer.AntiFrigateScorer();
		weight *= weightByScorer(unit, scorer, task);
		
		return weight;
	}
	

	/**
	 * A wing's value is the sum of its members' ship values, reduced by a quarter.
	 */
	public static float getUnitValue(FleetUnit unit) {
		if (unit.isFighterWing()) {
			float value = 0;
			for (Ship ship : unit.getWingIfFighter().getMembers()) {
				value += getShipValue(ship, unit);
			}
			value *= 0.75f;
			return value;
		} else {
			return getShipValue(unit.getShip(), unit);
		}
	}
	
	/**
	 * Each stat is normalized by a fixed divisor. The shield, flux efficiency, speed and agility
	 * terms are multiplied by three times the firepower term, so they add nothing for a ship with
	 * no weapon value. Example: a weapon value of 120 gives fire 2, which adds 6 directly and 6
	 * times each of those terms. The sum is then scaled by 4.
	 */
	private static float getShipValue(Ship ship, FleetUnit unit) {
		float fire = getShipWeaponValue(ship, new WeaponScorer.UnitScorer());
		fire /= 60f;
		
		float armor = ship.getArmorGrid().getArmorRating();
		armor /= 1500;
		
		float hp = ship.getHitpoints();
		hp /= 15000;
		
		float flux = 0;
		float fluxEff = 0;
		if (ship.getShield() != null) {
			flux = 1f - ship.getShield().getFluxPerPointOfDamage();
			fluxEff = 1f - ship.getShield().getUpkeep() / ship.getFluxTracker().getDissipationRate();
		}
		
		float vent = ship.getFluxTracker().getMaxFlux();
		vent /= 7500;
		
		float dissipation = ship.getFluxTracker().getDissipationRate();
		dissipation /= 1000;
		
		float speed = getCruiseSpeedValue(unit);
		speed /= 200;
		
		// Averages two halves, each capped at 1: acceleration plus deceleration over twice the max
		// speed, and turn rate plus turn acceleration over 150, all taken from base stat values.
		float agility = Math.min((ship.getEngineController().getStats().getAcceleration().getBaseValue() + 
									ship.getEngineController().getStats().getDeceleration().getBaseValue()) /	
									(ship.getEngineController().getStats().getMaxSpeed().getBaseValue() * 2), 1.0f) * 0.5f +
									Math.min((ship.getEngineController().getStats().getMaxTurnRate().getBaseValue() +
									ship.getEngineController().getStats().getTurnAcceleration().getBaseValue()) / 150, 1.0f) * 0.5f;
		
		float fighters = ship.getLaunchBays().size() / 3f;
		
		
		float total = 0;
		total += fire * 3f;
		total += armor * 2f;
		total += hp * 0.75f;
		total += flux * (fire * 3f);
		total += fluxEff * (fire * 3f);
		total += vent * 0.75f;
		total += dissipation * 1f;
		total += speed * (fire * 3f);
		total += agility * (fire * 3f);
		total += fighters * 2f;
		
		total *= 4f;
		
		return total;
	}
	
	/**
	 * An active travel drive subtracts 600. A ship system's AI hints then add their offset and
	 * apply their multiplier, in that order.
	 */
	public static float getCruiseSpeedValue(FleetUnit unit) {
		float speed = unit.getShip().getEngineController().getCruiseSpeed();
		if (unit.getShip().isTravelDriveOn()) speed -= 600;
		if (unit.getShip().getSystem() != null) {
			speed += unit.getShip().getSystem().getSpec().getAIHints().getOffset();
			speed *= unit.getShip().getSystem().getSpec().getAIHints().getMultiplier();
		}
		return speed;
	}
	
	/**
	 * The system hint is applied before the hull factor division. For a wing, the value summed
	 * over all members is divided by the spec's fighter count times the hull factor, giving a
	 * per-fighter figure. Example: a frigate with a weapon value of 14 and no hint gets 14 / 7 =
	 * 2.
	 */
	public static float weightByScorer(FleetUnit unit, WeaponScorer scorer, CombatTaskType task) {
		float value = getWeaponValue(unit, scorer);
		if (unit.getShip().getSystem() != null) {
			// the ship system may adjust how suited the ship is for this task
			Hint hint = unit.getShip().getSystem().getSpec().getAIHints().getHint(task);
			if (hint != null) {
				value = value * hint.multiplier + hint.offset;
			}
		}
		
		if (unit.isFighterWing()) {
			return value / (unit.getWingIfFighter().getSpec().getNumFighters() * getHullSizeFactor(unit.getMember().getHullSpec()));
		} else { 
			return value / getHullSizeFactor(unit.getMember().getHullSpec());
		}
		
	}
	
	public static float getHullValue(FleetUnit unit) {
		return getHullSizeFactor(unit.getMember().getHullSpec());
	}

	
	/**
	 * Any hull size not listed keeps a factor of 1.
	 */
	public static float getHullSizeFactor(HullSpec hull) {
		float factor = 1;
		HullSize size = hull.getHullSize();
		switch (size) {
		case FIGHTER:		factor = 1.5f; break;
		case FRIGATE:		factor = 7f; break;
		case DESTROYER:		factor = 19f; break;
		case CRUISER:		factor = 28f; break;
		case CAPITAL_SHIP:	factor = 52f; break;
		}
		return factor;
	}
	
	/**
	 * A null scorer falls back to UnitScorer, so every weapon counts by its size alone.
	 */
	public static float getWeaponValue(FleetUnit unit, WeaponScorer scorer) {
		if (scorer == null) scorer = new WeaponScorer.UnitScorer();
		if (unit.isFighterWing()) {
			float value = 0;
			for (Ship ship : unit.getWingIfFighter().getMembers()) {
				value += getShipWeaponValue(ship, scorer);
			}
			return value;
		} else {
			return getShipWeaponValue(unit.getShip(), scorer);
		}
	}
	
	
	
	/**
	 * Sums score times size over the ship's weapon modules and skips any other module type. Small,
	 * medium and large count as 1, 3 and 7, and any other size counts 0.
	 */
	public static float getShipWeaponValue(Ship ship, WeaponScorer scorer) {
		float value = 0;
		
		for (WeaponSlotRenderer r : (List<WeaponSlotRenderer>) ship.getModules()) {
			if (!(r instanceof Weapon)) continue;
			Weapon m = (Weapon) r;
			
			// weapons that are nearly out of ammo do not count
			if (m.usesAmmo()) {
				// Example: with a max ammo of 20, 2 rounds left drops the weapon and 3 rounds keep
				// it.
				if (m.getAmmo() <= m.getMaxAmmo() * 0.10f) continue;
			}
			
			float size = 0;
			switch (m.getSize()) {
			case SMALL: size = 1; break;
			case MEDIUM: size = 3; break;
			case LARGE: size = 7; break;
			}
			
			float weight = scorer.scoreWeapon(m);
			value += weight * size;
		}
		

		return value;
	}
	
	
	
}
