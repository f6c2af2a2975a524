/*
 * Turns one frame's trigger state into a select() call for each weapon. A triggered group follows
 * the given aim point, and only an untriggered group on autofire looks for targets of its own. The
 * active index is the only state kept between frames, and it moves only in alternating groups.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupType;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Weapons fired together by one trigger: all at once (LINKED) or one after another (ALTERNATING).
 * A group on autofire ("firing at will") aims each of its weapons at the nearest enemy within its
 * arc and range (the ship's target first, missiles first for point defence) and fires on its own.
 */
public class WeaponGroup {

	private List<Weapon> weapons = new ArrayList<Weapon>();
	private WeaponGroupType type = WeaponGroupType.LINKED;
	private boolean autofire = false;
	/**
	 * Turn of an alternating group; it moves on once the weapon whose turn it is has started
	 * cooling down.
	 */
	private int activeIndex = 0;
	private Ship ship;

	public void addWeapon(Weapon weapon) {
		weapons.add(weapon);
	}

	public List<Weapon> getWeapons() {
		return weapons;
	}

	public void setType(WeaponGroupType type) {
		this.type = type;
	}

	public boolean isAlternating() {
		return type == WeaponGroupType.ALTERNATING;
	}

	public void toggleOn() {
		autofire = true;
	}

	public void toggleOff() {
		autofire = false;
	}

	public boolean isFiringAtWill() {
		return autofire;
	}

	public Ship getShip() {
		return ship;
	}

	public void setShip(Ship ship) {
		this.ship = ship;
	}

	/** The weapon that fires next: in an alternating group the one whose turn it is. */
	public Weapon getActiveWeapon() {
		if (weapons.isEmpty()) return null;
		return weapons.get(activeIndex % weapons.size());
	}

	/**
	 * One frame of the group's trigger. Triggered by its ship, the weapons aim at the point and fire
	 * (an alternating group hands the trigger to its next weapon once the current one has fired);
	 * otherwise, on autofire, each weapon picks its own target.
	 */
	public void advance(boolean triggered, Vector2f aimPoint) {
		if (triggered) {
			if (isAlternating()) {
				Weapon active = getActiveWeapon();
				for (Weapon w : weapons) {
					// The first argument is true only for the weapon whose turn it is; the others
					// are still given the aim point.
					w.select(w == active, aimPoint, 0);
				}
				// The turn passes as soon as the weapon shows a cooldown: with three weapons and
				// the turn at index 2, it goes back to 0.
				if (active != null && active.getCooldownRemaining() > 0) {
					activeIndex = (activeIndex + 1) % weapons.size();
				}
			} else {
				for (Weapon w : weapons) {
					w.select(true, aimPoint, 0);
				}
			}
			// A trigger overrides autofire for this frame.
			return;
		}
		for (Weapon w : weapons) {
			Vector2f target = autofire ? findTarget(w) : null;
			// Weapons without a target, and all weapons when autofire is off, get false and are
			// given the aim point.
			w.select(target != null, target != null ? target : aimPoint, 0);
		}
	}

	/** Where an autofiring weapon should shoot, or null when nothing is in its arc and range. */
	private Vector2f findTarget(Weapon w) {
		if (ship == null || w.isDisabled()) return null;
		boolean pd = w.hasAIHint(WeaponAPI.AIHints.PD) || w.hasAIHint(WeaponAPI.AIHints.PD_ONLY);
		CombatEngine engine = CombatEngine.getInstance();
		if (pd) {
			CollidableEntity missile = nearestInArc(w, engine.getObjects().getList(Missile.class));
			// PD_ONLY weapons never fall back to ships; plain PD weapons do when no missile is in
			// reach.
			if (missile != null || w.hasAIHint(WeaponAPI.AIHints.PD_ONLY)) {
				return missile == null ? null : missile.getLocation();
			}
		}
		Ship target = ship.getShipTarget();
		if (target != null && !target.isHulk() && inArcAndRange(w, target)) {
			return target.getLocation();
		}
		CollidableEntity nearest = nearestInArc(w, engine.getObjects().getList(Ship.class));
		return nearest == null ? null : nearest.getLocation();
	}

	private CollidableEntity nearestInArc(Weapon w, List<? extends CollidableEntity> candidates) {
		CollidableEntity best = null;
		float bestDist = Float.MAX_VALUE;
		for (CollidableEntity c : candidates) {
			// Own-side and neutral entities are never candidates. Distance is measured from the
			// ship, not the weapon, so the weapons of one group rank targets alike.
			if (c.getOwner() == ship.getOwner() || c.getOwner() == Ship.NEUTRAL_OWNER) continue;
			if (c instanceof Ship && ((Ship) c).isHulk()) continue;
			if (!inArcAndRange(w, c)) continue;
			float dist = Utils.getDistance(ship.getLocation(), c.getLocation());
			if (dist < bestDist) {
				bestDist = dist;
				best = c;
			}
		}
		return best;
	}

	private boolean inArcAndRange(Weapon w, CollidableEntity c) {
		// Range counts to the target's edge: with range 500, a ship of collision radius 100 whose
		// centre is 580 away is in range (480). A distance from arc of 0 or less means inside the
		// arc.
		float dist = Utils.getDistance(w.getLocation(), c.getLocation()) - c.getCollisionRadius();
		return dist <= w.getRange() && w.distanceFromArc(c.getLocation()) <= 0;
	}
}
