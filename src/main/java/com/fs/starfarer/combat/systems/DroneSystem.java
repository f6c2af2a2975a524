/*
 * Keeps the drones this system launched. The constructor lays out one launch slot per drone,
 * evenly round the ship. useSystem fills the list up to the spec's maximum and places each new
 * drone at the slot matching its index. advanceImpl drops drones that are hulks, or out of play
 * and expired, which frees room for the next use.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.system.drones.DroneAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.loading.specs.SystemSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Launches drones from the spec's drone variant, up to its maximum, each run by a DroneAI that
 * keeps it around the mothership. Destroyed drones leave the list and can be replaced by using
 * the system again.
 */
public class DroneSystem extends ShipSystem {

	private List<Ship> drones = new ArrayList<Ship>();
	/** Where drones are launched: one slot per drone, evenly round the mothership. */
	private LocationOffset launchPoints = new LocationOffset();

	public DroneSystem(Ship ship, SystemSpec spec) {
		super(ship, spec);
		for (int i = 0; i < spec.getMaxDrones(); i++) {
			// With a maximum of 4, the slots sit at 0, 90, 180 and 270 degrees.
			launchPoints.getSlots().add(new OffsetSlot(360f * i / spec.getMaxDrones()));
		}
	}

	@Override
	public void advanceImpl(float amount) {
		CombatEngine engine = CombatEngine.getInstance();
		for (Iterator<Ship> iter = drones.iterator(); iter.hasNext();) {
			Ship drone = iter.next();
			// A drone out of play is removed only when it has also expired.
			if (drone.isHulk() || (!engine.isInPlay(drone) && drone.isExpired())) iter.remove();
		}
	}

	@Override
	public void useSystem() {
		String variantId = spec.getDroneVariant();
		// Without a known drone variant, the system launches nothing.
		if (variantId == null || !HullVariantIndex.hasHullVariant(variantId)) return;
		while (drones.size() < spec.getMaxDrones()) {
			Ship drone = ShipFactory.createShip(HullVariantIndex.getHullVariant(variantId), ship.getCaptain(), ship.getFleetCommander());
			drone.setDrone(true);
			drone.setOwner(ship.getOwner());
			drone.setAlly(ship.isAlly());
			drone.setCurrentCR(ship.getCurrentCR());
			// The slot is picked by the list's size. With two drones left, new ones take slots 2
			// and 3 even if the lost drones sat in slots 0 and 1.
			OffsetSlot slot = launchPoints.getSlots().get(drones.size());
			// The circle's radius is the mothership's collision radius, set again before each
			// placement.
			launchPoints.setRadius(ship.getCollisionRadius());
			drone.getLocation().set(slot.computePosition(launchPoints, ship));
			drone.getVelocity().set(ship.getVelocity());
			// The drone faces outward along its slot's direction and inherits the mothership's
			// velocity.
			drone.setFacing(launchPoints.getAbsoluteFacing(ship) + slot.getAngle());
			drone.setShipAI(new DroneAI(drone, ship, this));
			drones.add(drone);
			CombatEngine.getInstance().addObject(drone);
		}
	}

	public List<Ship> getDrones() {
		return drones;
	}
}
