/*
 * Builds one GroupConfig per weapon group when constructed, keyed in the ship's group order, and
 * hands that map with the flags to a ShipWeaponGroupAI. Each advance then asks that AI to update
 * the groups' autofire. The range queries read the ship's weapons afresh on every call through
 * AIUtils. Each weapon counts as point defence if it has the PD or PD_ONLY hint, and as a main gun
 * if it is neither point defence nor a missile. Several getters are aliases: effective range is
 * the engagement range, and range and attack range are the optimal range.
 */
package com.fs.starfarer.combat.ai.attack;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.TargetTracker;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * A ship's weapons as the AI sees them: the ranges it fights at, and the weapon-group AI that
 * switches its groups' autofire.
 */
public class AttackAIModule {

	private Ship ship;
	/**
	 * The LinkedHashMap keeps the groups in ship order. The index given to each GroupConfig is the
	 * group's position in ship.getGroups() at construction.
	 */
	private Map<WeaponGroup, GroupConfig> configs = new LinkedHashMap<WeaponGroup, GroupConfig>();
	private WeaponGroupAI groupAI;

	public AttackAIModule(Ship ship, ShipwideAIFlags flags) {
		this.ship = ship;
		List<WeaponGroup> groups = ship.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			configs.put(groups.get(i), new GroupConfig(i, groups.get(i)));
		}
		groupAI = new ShipWeaponGroupAI(ship, configs, flags);
	}

	/**
	 * The tracker and target location may be null.
	 */
	public void advance(float amount, TargetTracker tracker, Vector2f targetLocation) {
		groupAI.updateWeaponGroups(amount, tracker, targetLocation);
	}

	public GroupConfig getEvaluation(WeaponGroup group) {
		return configs.get(group);
	}

	private static boolean isPD(Weapon weapon) {
		return weapon.hasAIHint(WeaponAPI.AIHints.PD) || weapon.hasAIHint(WeaponAPI.AIHints.PD_ONLY);
	}

	private static boolean isMain(Weapon weapon) {
		return !isPD(weapon) && weapon.getType() != WeaponAPI.WeaponType.MISSILE;
	}

	public float getMaxRange() {
		return AIUtils.getMaxRange(ship);
	}

	/**
	 * The longest reach of the weapons that are not point defence.
	 */
	public float getEngagementRange() {
		float range = 0f;
		for (Weapon weapon : AIUtils.getWeapons(ship)) {
			if (!isPD(weapon)) range = Math.max(range, weapon.getRange());
		}
		return range;
	}

	public float getEffectiveRange() {
		return getEngagementRange();
	}

	/**
	 * The reach of the main guns (not missiles, not point defence), weighted by their damage per
	 * second; the longest reach when there are none.
	 */
	public float getOptimalRange() {
		float total = 0f;
		float weight = 0f;
		for (Weapon weapon : AIUtils.getWeapons(ship)) {
			if (!isMain(weapon)) continue;
			// Each gun weighs at least 1, so a gun reporting zero DPS still counts. Example:
			// ranges 600 at 100 dps and 900 at 50 dps give (60000 + 45000) / 150 = 700.
			float dps = Math.max(1f, weapon.getDerivedStats().getDps());
			total += weapon.getRange() * dps;
			weight += dps;
		}
		// The weight is zero only when no main gun was found, and then the ship's max range is
		// used.
		return weight > 0 ? total / weight : getMaxRange();
	}

	public float getRange() {
		return getOptimalRange();
	}

	public float getAttackRange() {
		return getOptimalRange();
	}

	/**
	 * The reach of the shortest main gun, where all of them bear.
	 */
	public float getStandoffRange() {
		float range = Float.MAX_VALUE;
		for (Weapon weapon : AIUtils.getWeapons(ship)) {
			if (isMain(weapon)) range = Math.min(range, weapon.getRange());
		}
		// A value still at Float.MAX_VALUE means no main gun was found.
		return range == Float.MAX_VALUE ? getMaxRange() : range;
	}

	/**
	 * True when the ship's speed is a tenth or more of its slowest shot's.
	 */
	public boolean doesVelocityMatter() {
		for (Weapon weapon : AIUtils.getWeapons(ship)) {
			// Beams and weapons with no projectile speed are skipped. Example: a top speed of 100
			// against shots at 800 gives 100 >= 80, so the result is true.
			if (!weapon.isBeam() && weapon.getProjectileSpeed() > 0 && ship.getMaxSpeed() >= weapon.getProjectileSpeed() * 0.1f) return true;
		}
		return false;
	}

	public boolean doesShipVelocityMatterForAim() {
		return doesVelocityMatter();
	}
}
