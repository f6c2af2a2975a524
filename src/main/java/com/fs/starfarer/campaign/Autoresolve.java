/*
 * Runs a fixed-round damage exchange between two sides built from campaign fleets, then writes the
 * outcome back onto the fleet members. The constructor turns each non-mothballed member into an
 * AutoresolveUnit, remembers its fleet and records each side's starting health. resolve changes
 * only those units, and applyResults copies them onto the members, so applyResults belongs after
 * resolve.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.util.MutableValue;
import com.fs.starfarer.campaign.autoresolve.AutoresolveUnit;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Settles a fight between two groups of fleets without playing it out. Each round every side
 * deals damage equal to DAMAGE_PER_ROUND of its remaining health (scaled by its members' combat
 * readiness), spread over the other side's units by their size. The fight ends after ROUNDS
 * rounds or when a side is gone; the side with more of its health left wins.
 */
public class Autoresolve implements DoNotObfuscate {

	public static final int ROUNDS = 5;
	public static final float DAMAGE_PER_ROUND = 0.15f;

	/**
	 * Damage to one member from outside a battle, such as an accident: the hull level left is one
	 * minus the hull damage times the damage multiplier.
	 */
	public static class MemberDamageData extends AutoresolveUnit {
		private MutableValue hullDamage = new MutableValue(0f);
		private float damageMult = 1f;

		public void setDamageMult(float damageMult) {
			this.damageMult = damageMult;
		}
		public MutableValue getHullDamage() {
			return hullDamage;
		}
		/**
		 * Example: hull damage 0.4 with multiplier 1.5 leaves 1 - 0.6 = 0.4. With multiplier 3 the
		 * result would be -0.2, which is clamped to 0.
		 */
		@Override
		public float getHullLevel() {
			return Math.max(0f, 1f - hullDamage.get() * damageMult);
		}
	}

	/**
	 * Tells applyResults which fleet to remove a destroyed member from.
	 */
	private Map<AutoresolveUnit, CampaignFleet> fleets = new HashMap<AutoresolveUnit, CampaignFleet>();
	private List<AutoresolveUnit> one = new ArrayList<AutoresolveUnit>();
	private List<AutoresolveUnit> two = new ArrayList<AutoresolveUnit>();
	private float startOne, startTwo;
	private Random random;

	public Autoresolve(List<CampaignFleet> sideOne, List<CampaignFleet> sideTwo, Random random) {
		this.random = random;
		for (CampaignFleet fleet : sideOne) addUnits(fleet, one);
		for (CampaignFleet fleet : sideTwo) addUnits(fleet, two);
		startOne = getHealth(one);
		startTwo = getHealth(two);
	}

	private void addUnits(CampaignFleet fleet, List<AutoresolveUnit> units) {
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			// Mothballed members never fight, so applyResults leaves them untouched.
			if (member.isMothballed()) continue;
			AutoresolveUnit unit = new AutoresolveUnit(member);
			units.add(unit);
			fleets.put(unit, fleet);
		}
	}

	private static float getHealth(List<AutoresolveUnit> units) {
		float total = 0f;
		for (AutoresolveUnit unit : units) total += unit.getHealth();
		return total;
	}

	private static float getFirepower(List<AutoresolveUnit> units) {
		float total = 0f;
		// Readiness is floored at 0.25. A unit of health 100 at CR 0.1 counts as 25 and adds 25 *
		// 0.15 = 3.75; at CR 0.7 it adds 10.5.
		for (AutoresolveUnit unit : units) total += unit.getHealth() * Math.max(0.25f, unit.getMember().getCR());
		return total * DAMAGE_PER_ROUND;
	}

	private void dealDamage(List<AutoresolveUnit> targets, float damage) {
		float total = 0f;
		for (AutoresolveUnit unit : targets) total += unit.getMaxHealth();
		// A side with no max health takes no damage instead of dividing by zero.
		if (total <= 0) return;
		for (AutoresolveUnit unit : targets) {
			// Shares follow max health, not current health. For example, 30 damage on units of max
			// health 100 and 200 gives shares of 10 and 20. Each share is then scaled by a random
			// factor from 0.5 up to 1.5.
			float share = damage * unit.getMaxHealth() / total;
			unit.setHealth(unit.getHealth() - share * (0.5f + random.nextFloat()));
		}
	}

	/**
	 * Plays the rounds; true when side one wins.
	 */
	public boolean resolve() {
		for (int i = 0; i < ROUNDS; i++) {
			if (getHealth(one) <= 0 || getHealth(two) <= 0) break;
			// Both sides' firepower is taken before either side is hit, so the round's exchange is
			// simultaneous.
			float fromOne = getFirepower(one);
			float fromTwo = getFirepower(two);
			dealDamage(two, fromOne);
			dealDamage(one, fromTwo);
		}
		float leftOne = startOne <= 0 ? 0 : getHealth(one) / startOne;
		float leftTwo = startTwo <= 0 ? 0 : getHealth(two) / startTwo;
		// Ties go to side one. Side one at 60 of 100 (0.6) beats side two at 100 of 200 (0.5),
		// even though side two has more health left.
		return leftOne >= leftTwo;
	}

	/**
	 * Writes the results back: damaged members take the damage, destroyed ones leave their fleet.
	 */
	public void applyResults() {
		List<AutoresolveUnit> all = new ArrayList<AutoresolveUnit>(one);
		all.addAll(two);
		for (AutoresolveUnit unit : all) {
			FleetMember member = unit.getMember();
			if (unit.getHealth() <= 0) {
				fleets.get(unit).getFleetData().removeFleetMemberAndCollapseSlot(member);
			} else {
				member.getStatus().updateFromAutoresolveData(unit);
			}
		}
	}
}
