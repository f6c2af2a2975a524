/*
 * Keeps a hold's contents as a list of stacks, each keyed by item type and data, with resources
 * keyed by a string id. Every add and remove goes through findStack, so one type and data pair
 * never has two stacks, and removals drop stacks that reach zero. Capacities come from the
 * FleetData attached by setFleetData and read as unlimited until one is set. Emptiness also checks
 * the mothballed-ship store, which exists only after initMothballedShips.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cargo hold: stacks of items, with crew, marines, fuel and supplies as resource stacks. Fuel
 * fills the fuel tanks, crew and marines the personnel berths, everything else the cargo space.
 * A fleet's hold has its members' capacities; any other hold (a station's, a market's) has no
 * limit. An infinite hold never runs out of what is taken from it.
 */
public class CargoData implements CargoAPI, DoNotObfuscate {

	public static final String SUPPLIES = "supplies";
	public static final String FUEL = "fuel";
	public static final String CREW = "crew";
	public static final String MARINES = "marines";

	/**
	 * Kept in insertion order; each stack is created with this hold as its owner.
	 */
	private List<CargoItemStack> stacks = new ArrayList<CargoItemStack>();
	private boolean infinite;
	private FleetData fleetData;
	private FleetData mothballedShips;

	public CargoData(boolean infinite) {
		this.infinite = infinite;
	}

	public void setFleetData(FleetData fleetData) {
		this.fleetData = fleetData;
	}

	public List<CargoItemStack> getStacks() {
		return stacks;
	}

	public boolean isEmpty() {
		for (CargoItemStack stack : stacks) {
			if (!stack.isNull()) return false;
		}
		// Empty stacks alone are not enough: a store holding any mothballed ship makes the hold
		// non-empty, and a hold whose store was never created counts as empty.
		return mothballedShips == null || mothballedShips.getMembers().isEmpty();
	}

	/**
	 * A linear search; data is compared with equals, and null data matches only a stack whose data
	 * is null.
	 */
	private CargoItemStack findStack(CargoItemType type, Object data) {
		for (CargoItemStack stack : stacks) {
			if (stack.getType() == type && (data == null ? stack.getData() == null : data.equals(stack.getData()))) return stack;
		}
		return null;
	}

	public float getQuantity(CargoItemType type, Object data) {
		CargoItemStack stack = findStack(type, data);
		// A missing stack reads as 0, never null.
		return stack == null ? 0f : stack.getSize();
	}

	public void addItems(CargoItemType type, Object data, float quantity) {
		// Zero or negative quantities add nothing and create no stack.
		if (quantity <= 0) return;
		CargoItemStack stack = findStack(type, data);
		if (stack == null) {
			stack = new CargoItemStack(type, data, this);
			stacks.add(stack);
		}
		stack.add(quantity);
	}

	/**
	 * Takes up to the quantity held; empty stacks are dropped.
	 */
	public void removeItems(CargoItemType type, Object data, float quantity) {
		// An infinite hold ignores removals, so nothing it holds ever drops.
		if (infinite) return;
		CargoItemStack stack = findStack(type, data);
		if (stack == null) return;
		// Capped at what the stack holds: taking 8 from a stack of 5 leaves 0, and that stack is
		// then dropped.
		stack.subtract(Math.min(quantity, stack.getSize()));
		removeEmptyStacks();
	}

	public void removeEmptyStacks() {
		Iterator<CargoItemStack> iter = stacks.iterator();
		while (iter.hasNext()) {
			if (iter.next().isNull()) iter.remove();
		}
	}

	public float getSupplies() {
		return getQuantity(CargoItemType.RESOURCES, SUPPLIES);
	}
	public float getFuel() {
		return getQuantity(CargoItemType.RESOURCES, FUEL);
	}
	public int getCrew() {
		// Truncates to whole crew, so 12.7 reads as 12.
		return (int) getQuantity(CargoItemType.RESOURCES, CREW);
	}
	public int getTotalCrew() {
		return getCrew();
	}
	public int getMarines() {
		return (int) getQuantity(CargoItemType.RESOURCES, MARINES);
	}

	public void addSupplies(float quantity) {
		addResource(SUPPLIES, quantity);
	}
	public void addFuel(float quantity) {
		addResource(FUEL, quantity);
	}
	public void addCrew(int quantity) {
		addResource(CREW, quantity);
	}
	public void addMarines(int quantity) {
		addResource(MARINES, quantity);
	}
	public void removeSupplies(float quantity) {
		// The sign flip routes to removeItems, so a negative argument here adds instead;
		// removeSupplies(-5) adds 5.
		addResource(SUPPLIES, -quantity);
	}
	public void removeFuel(float quantity) {
		addResource(FUEL, -quantity);
	}
	public void removeCrew(int quantity) {
		addResource(CREW, -quantity);
	}
	public void removeMarines(int quantity) {
		addResource(MARINES, -quantity);
	}

	/**
	 * Adds the resource, or takes it away for a quantity below zero.
	 */
	private void addResource(String id, float quantity) {
		if (quantity < 0) {
			removeItems(CargoItemType.RESOURCES, id, -quantity);
		} else {
			addItems(CargoItemType.RESOURCES, id, quantity);
		}
	}

	public float getMaxCapacity() {
		// With no fleet attached there is no limit.
		return fleetData == null ? Float.MAX_VALUE : fleetData.getCargoCapacity();
	}
	public float getMaxFuel() {
		return fleetData == null ? Float.MAX_VALUE : fleetData.getFuelCapacity();
	}
	public float getMaxPersonnel() {
		return fleetData == null ? Float.MAX_VALUE : fleetData.getMaxCrew();
	}

	/**
	 * Cargo space taken: fuel and personnel have their own capacities and take none.
	 */
	public float getSpaceUsed() {
		float used = 0f;
		for (CargoItemStack stack : stacks) {
			// Each stack counts its size times its own space per unit, not its size alone.
			used += stack.getSize() * stack.getCargoSpacePerUnit();
		}
		return used;
	}

	public float getSpaceLeft() {
		// Clamped at 0, so an overfull hold reports no space left rather than a negative amount.
		return Math.max(0f, getMaxCapacity() - getSpaceUsed());
	}

	/**
	 * Gives the hold a store of mothballed ships for the faction.
	 */
	public void initMothballedShips(String factionId) {
		// The store is created once and kept on later calls; it belongs to no fleet.
		if (mothballedShips == null) mothballedShips = new FleetData(null);
	}

	public FleetData getMothballedShips() {
		return mothballedShips;
	}
}
