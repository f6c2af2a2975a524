/*
 * Turns one JSON fleet definition into a spec holding supply, fuel, crew and marine ranges plus a
 * list of ship or fighter wing picks, each with min and max counts, then builds randomized
 * campaign fleets from that spec. createFromJSON reads the ranges and looks up each pick id in the
 * fighter wing registry and the hull variant index, so both must be loaded first.
 * createFleetFromSpec adds each pick's minimum count, then adds random picks within a fleet point
 * budget, and finally fills cargo and combat readiness from the members it chose.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.ai.ModularFleetAI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetCreationSpec implements DoNotObfuscate {

	private static Logger log = Logger.getLogger(FleetCreationSpec.class);
	
	
	
	
	private String specId;
	private String displayName;
	private float maxFleetPoints;
	private float minDaysWorthSupplies;
	private float maxDaysWorthSupplies;
	private float minLYWorthOfFuel;
	private float maxLYWorthOfFuel;
	private float minExtraCrewPercent;
	private float maxExtraCrewPercent;
	private float minMarinesPercent;
	private float maxMarinesPercent;
	
	/**
	 * Ordered pick list filled by addPick; createFleetFromSpec works on clones, so the counts
	 * stored here are never used up.
	 */
	private List<FleetMemberPick> picks = new ArrayList<FleetMemberPick>();
	
	public static class FleetMemberPick implements DoNotObfuscate, Cloneable {
		public FleetMemberType type;
		public String specId;
		/**
		 * Count range for this pick, with both ends included; while a fleet is built, max is
		 * reused as the number of optional copies still allowed.
		 */
		int min, max;
		public FleetMemberPick(FleetMemberType type, String specId, int min, int max) {
			this.type = type;
			this.specId = specId;
			this.min = min;
			this.max = max;
		}
		
		@Override
		protected FleetMemberPick clone() {
			try {
				return (FleetMemberPick) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
	
	public static FleetCreationSpec createFromJSON(String id, JSONObject object) throws JSONException {
		FleetCreationSpec spec = new FleetCreationSpec();
		
		spec.setSpecId(id);
		spec.setDisplayName(object.getString("displayName"));
		spec.setMaxFleetPoints(object.getInt("maxFleetPoints"));
		
		// Each range key holds a two-element array: index 0 is the minimum and index 1 the
		// maximum.
		spec.setMinDaysWorthSupplies(object.getJSONArray("daysWorthOfSupplies").getInt(0));
		spec.setMaxDaysWorthSupplies(object.getJSONArray("daysWorthOfSupplies").getInt(1));

		spec.setMinLYWorthOfFuel(object.getJSONArray("lyWorthOfFuel").getInt(0));
		spec.setMaxLYWorthOfFuel(object.getJSONArray("lyWorthOfFuel").getInt(1));

		spec.setMinExtraCrewPercent(object.getJSONArray("extraCrewPercent").getInt(0));
		spec.setMaxExtraCrewPercent(object.getJSONArray("extraCrewPercent").getInt(1));
		
		spec.setMinMarinesPercent(object.getJSONArray("marinesPercent").getInt(0));
		spec.setMaxMarinesPercent(object.getJSONArray("marinesPercent").getInt(1));
		
		
		JSONObject jsonObject = object.getJSONObject("ships");
		// Every key of the ships object is a wing or variant id that maps to a [min, max] count
		// array.
		String [] names = JSONObject.getNames(jsonObject);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			int minCount = jsonObject.getJSONArray(name).getInt(0);
			int maxCount = jsonObject.getJSONArray(name).getInt(1);
			FleetMemberType type = null;
			// The fighter wing registry is checked first, so an id known to both registries
			// becomes a fighter wing; an id found in neither aborts the whole load.
			if (FighterWingSpecRegistry.hasFighterWingSpec(name)) {
				type = FleetMemberType.FIGHTER_WING;
			} else if (HullVariantIndex.hasHullVariant(name)) {
				type = FleetMemberType.SHIP;
			} else {
				throw new RuntimeException(String.format("Ship hull variant or fighter wing with id: [%s] not found!", name));
			}
			
			spec.addPick(type, name, minCount, maxCount);
		}
		
		return spec;
	}
	
	public void addPick(FleetMemberType type, String specId, int min, int max) {
		FleetMemberPick pick = new FleetMemberPick(type, specId, min, max);
		picks.add(pick);
	}
	
	public FleetCreationSpec() {
		
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public float getMaxFleetPoints() {
		return maxFleetPoints;
	}

	public void setMaxFleetPoints(float maxFleetPoints) {
		this.maxFleetPoints = maxFleetPoints;
	}

	public float getMinDaysWorthSupplies() {
		return minDaysWorthSupplies;
	}

	public void setMinDaysWorthSupplies(float minDaysWorthSupplies) {
		this.minDaysWorthSupplies = minDaysWorthSupplies;
	}

	public float getMaxDaysWorthSupplies() {
		return maxDaysWorthSupplies;
	}

	public void setMaxDaysWorthSupplies(float maxDaysWorthSupplies) {
		this.maxDaysWorthSupplies = maxDaysWorthSupplies;
	}

	public float getMinLYWorthOfFuel() {
		return minLYWorthOfFuel;
	}

	public void setMinLYWorthOfFuel(float minLYWorthOfFuel) {
		this.minLYWorthOfFuel = minLYWorthOfFuel;
	}

	public float getMaxLYWorthOfFuel() {
		return maxLYWorthOfFuel;
	}

	public void setMaxLYWorthOfFuel(float maxLYWorthOfFuel) {
		this.maxLYWorthOfFuel = maxLYWorthOfFuel;
	}

	public float getMinExtraCrewPercent() {
		return minExtraCrewPercent;
	}

	public void setMinExtraCrewPercent(float minExtraCrewPercent) {
		this.minExtraCrewPercent = minExtraCrewPercent;
	}

	public float getMaxExtraCrewPercent() {
		return maxExtraCrewPercent;
	}

	public void setMaxExtraCrewPercent(float maxExtraCrewPercent) {
		this.maxExtraCrewPercent = maxExtraCrewPercent;
	}

	public float getMinMarinesPercent() {
		return minMarinesPercent;
	}

	public void setMinMarinesPercent(float minMarinesPercent) {
		this.minMarinesPercent = minMarinesPercent;
	}

	public float getMaxMarinesPercent() {
		return maxMarinesPercent;
	}

	public void setMaxMarinesPercent(float maxMarinesPercent) {
		this.maxMarinesPercent = maxMarinesPercent;
	}


	public static CampaignFleet createFleetFromSpec(FleetCreationSpec spec, Faction faction) {
		CampaignFleet fleet = new CampaignFleet(faction);
		ModularFleetAI ai = new ModularFleetAI(fleet);
		ai.setCreationSpec(spec);
		fleet.setAI(ai);
		
		
		fleet.setName(spec.displayName);
		
		// Works on cloned picks so that the count changes below leave the spec reusable for the
		// next fleet.
		List<FleetMemberPick> pickList = new ArrayList<FleetMemberPick>();
		for (FleetMemberPick pick : spec.picks) pickList.add(pick.clone());
		for (FleetMemberPick pick : pickList) {
			// Minimum counts are added without checking the fleet point budget.
			for (int i = 0; i < pick.min; i++) {
				FleetMember member = new FleetMember(0, pick.specId, pick.type);
				fleet.addFleetMember(member);
			}
			// Turns max into the number of optional copies left; a pick with min 2 and max 5 keeps
			// 3 optional copies.
			pick.max = pick.max - pick.min;
			pick.min = 0;
		}
		
		// add random picks until every pick is used up or would exceed the fleet point budget
		do {
			int index = (int) (Math.random() * pickList.size());
			FleetMemberPick pick = pickList.get(index);
			
			FleetMember member = new FleetMember(0, pick.specId, pick.type);
			// A pick is dropped when it has no copies left, or when adding it would push used
			// points more than 2 past maxFleetPoints. With maxFleetPoints 20, 18 points used and a
			// cost of 5, the total of 23 exceeds 22 and the pick is removed. An empty fleet skips
			// the budget check.
			if (pick.max <= 0 || (member.getFleetPointCost() + fleet.getFleetData().getFleetPointsUsed() > spec.maxFleetPoints + 2 && !fleet.getMembers().isEmpty())) {
				pickList.remove(pick);
				// In a do-while, continue jumps to the loop condition, so the loop ends once every
				// pick has been removed.
				continue;
			} else {
				fleet.addFleetMember(member);
				pick.max--;
				if (pick.max == 0) {
					pickList.remove(pick);
				}
			}
			
		} while (!pickList.isEmpty());
		
		fleet.getFleetData().sort();
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			member.getCaptain().setPersonality(faction.getSpec().getDefaultPersonality());
		}
		
		
		
		CargoData cargo = fleet.getCargo();
		// Fuel is the fuel per light year times a random distance between the min and max range,
		// capped at the cargo's fuel capacity.
		float fuel = fleet.getFleetData().getFuelPerLightYear() * (spec.minLYWorthOfFuel + (spec.maxLYWorthOfFuel - spec.minLYWorthOfFuel) * (float) Math.random());
		if (fuel > cargo.getMaxFuel()) {
			fuel = cargo.getMaxFuel();
		}
		cargo.addFuel((int) fuel);
		// Crew is the minimum crew plus a random percent of the spare personnel room. With a
		// minimum crew of 100, max personnel of 300 and a roll of 20 percent, this gives 100 + 200
		// * 0.2 = 140.
		cargo.addCrew((int)(fleet.getFleetData().getMinCrew() + (cargo.getMaxPersonnel() - fleet.getFleetData().getMinCrew()) * 0.01f * (spec.minExtraCrewPercent + (spec.maxExtraCrewPercent - spec.minExtraCrewPercent) * (float) Math.random())));
		// Marines use the same spare room and percent formula but without the minimum crew base.
		cargo.addMarines((int)((cargo.getMaxPersonnel() - fleet.getFleetData().getMinCrew()) * 0.01f * (spec.minMarinesPercent + (spec.maxMarinesPercent - spec.minMarinesPercent) * (float) Math.random())));
		
		// Supplies cover a random number of days of daily supply cost, capped at 75 percent of
		// cargo capacity, and at least 5 units are added.
		float supplies = fleet.getTotalSupplyCostPerDay() * (spec.minDaysWorthSupplies + (spec.maxDaysWorthSupplies - spec.minDaysWorthSupplies) * (float) Math.random());
		if (supplies > cargo.getMaxCapacity() * 0.75f) {
			supplies = cargo.getMaxCapacity() * 0.75f;
		}
		cargo.addSupplies((int)Math.max(supplies, 5));
		cargo.addSupplies((int)cargo.getSpaceLeft() * 0.5f);
		
		
		fleet.getFleetData().setSyncNeeded();
		fleet.getFleetData().syncIfNeeded();

		for (FleetMember member : fleet.getMembers()) {
			float cr = member.getRepairTracker().getMaxCR();
			member.getRepairTracker().setCR(cr);
		}
		
		
		return fleet;
	}

	public static void main(String[] args) {
		
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(1);
		list.add(2);
		list.add(3);
		list.add(4);
		list.add(5);
		list.add(6);
		list.add(7);
		list.add(8);
		
		for (int i = 0; i < 100000000; i++) {
			Integer n = list.get((int) (Math.random() * list.size()));
		}
	}
}
