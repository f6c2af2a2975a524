/*
 * Runs one carrier bay for one fighter wing through advance. On its first call, advance fills the
 * bay with a full wing at zero refit time. Each call after that moves launched fighters into the
 * wing once the engine has them in play, counts down refit timers, and builds replacements while
 * the wing is short. When every fighter in the bay is ready, it sends them all out through launch.
 * The lists refitting and refitTimes are parallel and always change together. land hands a fighter
 * this bay, and fighterLanded puts it back in the bay with a full refit timer.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A carrier's flight deck for one wing. It launches the wing's ready fighters together from its
 * launch points, builds a replacement for each lost fighter after the wing's refit time, and
 * takes returning fighters in, refitting and relaunching them.
 */
public class LaunchBay implements LandingBay {

	/** Seconds a fighter takes to set down. */
	public static final float LANDING_TIME = 1f;
	/** Launch speed, added to the carrier's velocity. */
	public static final float LAUNCH_SPEED = 100f;

	private FighterWingSpec wingSpec;
	private WeaponSlot slot;
	private Ship ship;
	private FighterWing wing;
	/**
	 * Cycles through the slot's launch points by modulo. With two points, successive fighters use
	 * points 0, 1, 0, 1.
	 */
	private int nextLaunchPoint = 0;
	/** Fighters in the bay being refitted, with the time they have left. */
	private List<Ship> refitting = new ArrayList<Ship>();
	/**
	 * Same index as refitting. A time of 0 or less means ready. Both lists are only cleared
	 * together, after a launch.
	 */
	private List<Float> refitTimes = new ArrayList<Float>();
	/** Time spent building a replacement for a lost fighter. */
	private float replacementProgress = 0;
	/**
	 * Makes the initial fill happen once, on the first advance rather than in the constructor.
	 */
	private boolean stocked = false;
	/** Launched fighters on their way into the battle; they join the wing once in play. */
	private List<Ship> launched = new ArrayList<Ship>();

	public LaunchBay(FighterWingSpec wingSpec, WeaponSlot slot, Ship ship) {
		this.wingSpec = wingSpec;
		this.slot = slot;
		this.ship = ship;
	}

	/**
	 * Counts down the refits and replacements and launches what is ready, while the carrier is
	 * alive and not venting or overloaded.
	 */
	public void advance(float amount) {
		// A hulked or phased carrier freezes everything: no timers, no replacements, no launches.
		if (ship.isHulk() || ship.isPhased()) return;
		if (!stocked) {
			// the wing starts out full, ready to launch
			stocked = true;
			for (int i = 0; i < wingSpec.getNumFighters(); i++) {
				Ship fighter = createFighter();
				// An unknown variant stops the fill, so the bay can start with fewer fighters or
				// none.
				if (fighter == null) break;
				refitting.add(fighter);
				refitTimes.add(0f);
			}
		}
		for (java.util.Iterator<Ship> iter = launched.iterator(); iter.hasNext();) {
			Ship fighter = iter.next();
			// A fighter not yet in play stays in launched. It is still counted in present below,
			// so it does not trigger an extra replacement.
			if (!CombatEngine.getInstance().isInPlay(fighter)) continue;
			wing.addMember(fighter);
			iter.remove();
		}
		for (int i = 0; i < refitTimes.size(); i++) {
			refitTimes.set(i, refitTimes.get(i) - amount);
		}
		// Example: a wing of 4 with 1 refitting, 0 launched and 2 wing members gives 3, so
		// replacement time accrues.
		int present = refitting.size() + launched.size() + (wing == null ? 0 : wing.getMembers().size());
		if (present < wingSpec.getNumFighters()) {
			replacementProgress += amount;
			// Example: with a refit time of 10, a wing kept one short for 10 seconds gets a new
			// fighter. Its timer starts at 0, so it leaves with the next launch.
			if (replacementProgress >= wingSpec.getRefitTime()) {
				replacementProgress = 0;
				Ship fighter = createFighter();
				if (fighter != null) {
					refitting.add(fighter);
					refitTimes.add(0f);
				}
			}
		} else {
			// Progress never carries over from an earlier shortage once the wing is full again.
			replacementProgress = 0;
		}
		// Overload or venting only holds the launch. Refit timers and replacements above have
		// already advanced this frame.
		if (ship.getFluxTracker().isOverloadedOrVenting()) return;
		// what is in the bay goes out together once all is ready, so that the wing flies as one
		for (float time : refitTimes) {
			// One unready fighter holds back the whole bay. An empty bay passes this check and
			// launches nothing.
			if (time > 0) return;
		}
		for (Ship fighter : refitting) {
			launch(fighter);
		}
		refitting.clear();
		refitTimes.clear();
	}

	private Ship createFighter() {
		// Returns null when the wing's variant id is not indexed. Both callers skip a null.
		if (!HullVariantIndex.hasHullVariant(wingSpec.getVariantId())) return null;
		Ship fighter = ShipFactory.createShip(HullVariantIndex.getHullVariant(wingSpec.getVariantId()),
				ship.getCaptain(), ship.getFleetCommander());
		// The fighter starts with the carrier's combat readiness at the moment it is built.
		fighter.setCurrentCR(ship.getCurrentCR());
		return fighter;
	}

	/** Puts the fighter out at the next launch point, heading the carrier's way, into the wing. */
	private void launch(Ship fighter) {
		List<NamedPosition> points = slot.getLaunchPoints();
		// Post-increment then modulo takes the next point in turn. The slot must have at least one
		// launch point, or the modulo throws ArithmeticException.
		NamedPosition point = points.get(nextLaunchPoint++ % points.size());
		// The point's offset is in the carrier's frame, so it is rotated by the carrier's facing
		// before being added to the carrier's location.
		Vector2f loc = Utils.rotate(point.getPosition(), ship.getFacing());
		fighter.getLocation().set(ship.getLocation().x + loc.x, ship.getLocation().y + loc.y);
		fighter.setFacing(ship.getFacing());
		// Velocity is the carrier's velocity plus LAUNCH_SPEED along its facing.
		Vector2f vel = Utils.getUnitVector(ship.getFacing());
		vel.scale(LAUNCH_SPEED);
		fighter.getVelocity().set(ship.getVelocity().x + vel.x, ship.getVelocity().y + vel.y);
		fighter.setOwner(ship.getOwner());
		fighter.setAlly(ship.isAlly());
		// A new wing is formed when there is none, or when the old one is out of play and no
		// launched fighter is still waiting to join it. The first fighter out then leads it; any
		// other fighter joins the existing wing.
		if (wing == null || (!CombatEngine.getInstance().isInPlay(wing) && launched.isEmpty())) {
			wing = new FighterWing(wingSpec, ship.getOwner(), ship.getCurrentCR());
			wing.setSourceShip(ship);
			wing.setLeader(fighter);
		}
		// The fighter is queued in launched, not added to the wing here. advance adds it once the
		// engine reports it in play.
		launched.add(fighter);
		fighter.setWing(wing);
		fighter.setShipAI(ModManager.getInstance().pickShipAIPlugin(null, fighter));
		CombatEngine.getInstance().addObject(fighter);
	}

	public void land(Ship fighter) {
		fighter.beginLanding(this);
	}

	/** A fighter is down: it leaves the battle and is refitted for the wing's refit time. */
	public void fighterLanded(Ship fighter) {
		// The fighter is repaired on landing, then waits the full refit time in the bay before it
		// can launch again.
		fighter.repairAndRearm();
		refitting.add(fighter);
		refitTimes.add(wingSpec.getRefitTime());
	}

	public Vector2f getLocation() {
		// Uses the first launch point, rotated the same way launch places fighters.
		Vector2f loc = Utils.rotate(slot.getLaunchPoints().get(0).getPosition(), ship.getFacing());
		// Vector2f.add writes the sum into loc and returns it, so no second vector is allocated.
		return Vector2f.add(loc, ship.getLocation(), loc);
	}

	public Ship getShip() {
		return ship;
	}

	public FighterWing getWing() {
		return wing;
	}
}
