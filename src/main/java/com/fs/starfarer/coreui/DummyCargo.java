/*
 * CargoAPI implementation whose supply of weapons and fighter wings never runs out and which holds
 * no state. The two list methods build fresh lists from the spec registries on every call, and
 * count queries return fixed numbers. Every add, remove, clear and sort call does nothing, so
 * nothing a caller does changes what later calls report. Other quantities read as zero, and
 * several object getters return null.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.MutableValue;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in cargo that offers every non-system weapon and every autofit-capable fighter wing.
 *
 */
public class DummyCargo implements CargoAPI {

	/**
	 * Lists each registered weapon id with quantity 100 and skips weapons whose AI hints include
	 * SYSTEM. The list is rebuilt from the registry on each call.
	 */
	public List<CargoItemQuantity<String>> getWeapons() {
		Collection<String> ids = WeaponSpecRegistry.getWeaponSpecIds();
		List<CargoItemQuantity<String>> list = new ArrayList<CargoItemQuantity<String>>();
		for (String id : ids) {
			if (SpecStore.getSpec(BaseWeaponSpec.class, id).getAIHints().contains(WeaponAPI.AIHints.SYSTEM)) {
				continue;
			}
			list.add(new CargoItemQuantity<String>(id, 100));
		}
		return list;
	}

	/**
	 * Lists each fighter wing id with quantity 100. Ids with no spec and wings with no autofit
	 * categories are skipped, so only wings that have autofit categories are offered.
	 */
	public List<CargoItemQuantity<String>> getFighters() {
		List<CargoItemQuantity<String>> list = new ArrayList<CargoItemQuantity<String>>();
		for (String id : FighterWingSpecRegistry.getFighterWingSpecIds()) {
			FighterWingSpec spec = SpecStore.getSpec(FighterWingSpec.class, id);
			if (spec == null ||	spec.getAutofitCategoriesInPriorityOrder().isEmpty()) continue;
			list.add(new CargoItemQuantity<String>(id, 100));
		}
		return list;
	}


	/**
	 * Fixed at 100 for any wing id, the same quantity getFighters reports.
	 */
	public int getNumFighters(String wingId) {
		return 100;
	}

	/**
	 * Ignored. Counts are fixed, so mounting or unmounting weapons never changes what is reported.
	 */
	public void addWeapons(String weaponId, int quantity) {
	}

	public void removeWeapons(String weaponId, int quantity) {
	}


	public void addCrew(int quantity) {
	}


	public void addFuel(float quantity) {
	}


	public void addItems(CargoItemType type, Object itemId, float quantity) {
	}


	public void addMarines(int quantity) {
	}


	public void addSupplies(float quantity) {
	}


	public int getCrew() {
		return 0;
	}


	public float getFuel() {
		return 0;
	}


	public int getMarines() {
		return 0;
	}


	public float getSupplies() {
		return 0;
	}


	public int getTotalCrew() {
		return 0;
	}


	public void removeCrew(int quantity) {
	}


	public void removeFuel(float quantity) {
	}


	/**
	 * Reports success without removing anything, so a caller that checks the result always goes
	 * ahead.
	 */
	public boolean removeItems(CargoItemType type, Object itemId, float quantity) {
		return true;
	}


	public void removeMarines(int quantity) {
	}


	public void removeSupplies(float quantity) {
	}

	public void addMothballedShip(FleetMemberType type, String variantId, String fleetMemberId) {
	}

	/**
	 * Returns 1000 for any id, independent of the quantity 100 listed by getWeapons.
	 */
	public int getNumWeapons(String weaponId) {
		return 1000;
	}
	public void setFreeTransfer(boolean freeTransfer) {
	}
	public boolean isFreeTransfer() {
		return false;
	}
	/**
	 * A new zero-valued MutableValue on each call, so a change made to it is not kept.
	 */
	public MutableValue getCredits() {
		return new MutableValue(0);
	}
	public void clear() {
	}
	/**
	 * Returns null, not an empty fleet.
	 */
	public FleetDataAPI getMothballedShips() {
		return null;
	}

	/**
	 * Returns null, not an empty list.
	 */
	public List<CargoStackAPI> getStacksCopy() {
		return null;
	}

	public float getQuantity(CargoItemType type, Object data) {
		return 0;
	}

	public void initMothballedShips(String factionId) {
	}

	public void gainCrewXP(float amount) {
	}

	public float getMaxCapacity() {
		return 0;
	}

	public float getMaxFuel() {
		return 0;
	}

	public float getMaxPersonnel() {
		return 0;
	}

	public float getSpaceLeft() {
		return 0;
	}

	public float getSpaceUsed() {
		return 0;
	}

	/**
	 * Reports non-empty although no stacks are held, in line with the weapons and wings it always
	 * offers.
	 */
	public boolean isEmpty() {
		return false;
	}

	public void sort() {
	}

	public void removeEmptyStacks() {
	}

	public void addFromStack(CargoStackAPI stack) {
	}

	public void addCommodity(String commodityId, float quantity) {
		
	}

	public float getCommodityQuantity(String commodityId) {
		return 0;
	}

	public int getTotalPersonnel() {
		return 0;
	}

	public void removeCommodity(String commodityId, float quantity) {
		
	}

	public void removeStack(CargoStackAPI stack) {
		
	}

	public void addAll(CargoAPI other) {
		
	}

	public void addFighters(String wingId, int num) {
		
	}

	public void addHullmods(String id, int num) {
		
	}

	public int getFreeCrewSpace() {
		return 0;
	}

	public int getFreeFuelSpace() {
		return 0;
	}

	public void addSpecial(SpecialItemData item, float size) {
		
	}

	/**
	 * Returns null, not a copy.
	 */
	public CargoAPI createCopy() {
		return null;
	}

	public void initPartialsIfNeeded() {
		
	}

	public void removeAll(CargoAPI other) {
		
	}
}
