/*
 * Holds one hull's settings as the loaders set them, with a few lookups on top. The hull style is
 * fetched from SpecStore by id on every call, the defense type is read from the shield spec, and
 * engine slots are resolved from their parsed form when added. Weapon slots are keyed by id in
 * insertion order. The tag, hint, engine-slot and capacity objects are returned live, so callers
 * edit the hull through them. Unset fields read as zero, null or false, apart from the size, the
 * style id and the containers, which start with values.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.loading.SpecStore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A ship (or missile) hull: geometry from its .ship file, numbers from ship_data.csv.
 */
public class HullSpec implements ShipHullSpecAPI {
	
	/** What a hull carries: cargo, fuel and crew. */
	public static class Capacity {
		/**
		 * All zero until set; the hull owns one Capacity for its whole life.
		 */
		private float cargo, fuel, fuelPerLy, minCrew, maxCrew;
		
		public float getCargo() {
			return cargo;
		}
		public void setCargo(float cargo) {
			this.cargo = cargo;
		}
		public float getFuel() {
			return fuel;
		}
		public void setFuel(float fuel) {
			this.fuel = fuel;
		}
		public float getFuelPerLy() {
			return fuelPerLy;
		}
		public void setFuelPerLy(float fuelPerLy) {
			this.fuelPerLy = fuelPerLy;
		}
		public float getMinCrew() {
			return minCrew;
		}
		public void setMinCrew(float minCrew) {
			this.minCrew = minCrew;
		}
		public float getMaxCrew() {
			return maxCrew;
		}
		public void setMaxCrew(float maxCrew) {
			this.maxCrew = maxCrew;
		}
	}
	
	private String hullId;
	/**
	 * FRIGATE until setHullSize runs, so an unset size reads as a frigate.
	 */
	private HullSize hullSize = HullSize.FRIGATE;
	/**
	 * Starts empty and has no adder; hints are added through the set that getHints returns.
	 */
	private EnumSet<ShipTypeHints> hints = EnumSet.noneOf(ShipTypeHints.class);
	private String hullName;
	/**
	 * Key into SpecStore for getHullStyle; COMMON is used when no style is set.
	 */
	private String hullStyleId = "COMMON";
	private String designation;
	private String manufacturer;
	private String shipSystemId;
	private String shipDefenseId;
	private int baseValue;
	private float mass;
	private int fleetPoints;
	private int fighterBays;
	private int ordnancePoints;
	private FloatPair armorSpec;
	private ReactorSpec reactorSpec;
	private EngineSpec engineSpec;
	private ShieldSpec shieldSpec;
	/**
	 * Created with the hull and never replaced, so getCapacity always returns this object and its
	 * setters edit the hull directly.
	 */
	private Capacity capacity = new Capacity();
	private ShipSpriteSpec spriteSpec;
	private CollisionClass collisionClass;
	private float maxViewOffset;
	private float maxBurn;
	private float suppliesToRecover, suppliesPerMonth;
	private float repairPercentPerDay;
	private float crToDeploy, noCRLossSeconds, crLossPerSecond;
	private float breakProb, minPieces, maxPieces;
	private float rarity;
	private Set<String> tags = new LinkedHashSet<String>();
	/**
	 * A LinkedHashMap keeps slots in the order they were added, with one slot per id.
	 */
	private Map<String, WeaponSlot> weaponSlots = new LinkedHashMap<String, WeaponSlot>();
	/**
	 * Holds resolved EngineSlot objects, not the EngineSlot2 forms they came from.
	 */
	private List<EngineSlot> engineSlots = new ArrayList<EngineSlot>();
	
	public HullSpec(String hullId) {
		this.hullId = hullId;
	}
	
	public String getHullId() {
		return hullId;
	}
	/** Hulls are not skinned here, so a hull is its own base. */
	public String getBaseHullId() {
		return hullId;
	}
	public HullSize getHullSize() {
		return hullSize;
	}
	public void setHullSize(HullSize hullSize) {
		this.hullSize = hullSize;
	}
	public HullStyleSpec getHullStyle() {
		// Looked up on each call rather than stored, so a later setHullStyleId takes effect at
		// once.
		return SpecStore.getSpec(HullStyleSpec.class, hullStyleId);
	}
	public void setHullStyleId(String hullStyleId) {
		this.hullStyleId = hullStyleId;
	}
	public EnumSet<ShipTypeHints> getHints() {
		return hints;
	}
	public String getHullName() {
		return hullName;
	}
	public void setHullName(String hullName) {
		this.hullName = hullName;
	}
	public String getDesignation() {
		return designation;
	}
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getShipSystemId() {
		return shipSystemId;
	}
	public void setShipSystemId(String shipSystemId) {
		this.shipSystemId = shipSystemId;
	}
	public String getShipDefenseId() {
		return shipDefenseId;
	}
	public void setShipDefenseId(String shipDefenseId) {
		this.shipDefenseId = shipDefenseId;
	}
	public void setBaseValue(int baseValue) {
		this.baseValue = baseValue;
	}
	public float getMass() {
		return mass;
	}
	public void setMass(float mass) {
		this.mass = mass;
	}
	public int getFleetPoints() {
		return fleetPoints;
	}
	public void setFleetPoints(int fleetPoints) {
		this.fleetPoints = fleetPoints;
	}
	public int getFighterBays() {
		return fighterBays;
	}
	public void setFighterBays(int fighterBays) {
		this.fighterBays = fighterBays;
	}
	public void setOrdnancePoints(int ordnancePoints) {
		this.ordnancePoints = ordnancePoints;
	}
	/** first: hitpoints, second: armor rating. */
	public FloatPair getArmorSpec() {
		return armorSpec;
	}
	public void setArmorSpec(FloatPair armorSpec) {
		this.armorSpec = armorSpec;
	}
	public ReactorSpec getReactorSpec() {
		return reactorSpec;
	}
	public void setReactorSpec(ReactorSpec reactorSpec) {
		this.reactorSpec = reactorSpec;
	}
	public EngineSpec getEngineSpec() {
		return engineSpec;
	}
	public void setEngineSpec(EngineSpec engineSpec) {
		this.engineSpec = engineSpec;
	}
	public ShieldSpec getShieldSpec() {
		return shieldSpec;
	}
	public void setShieldSpec(ShieldSpec shieldSpec) {
		this.shieldSpec = shieldSpec;
	}
	public ShieldType getDefenseType() {
		// A hull without a shield spec reports NONE instead of throwing.
		return shieldSpec == null ? ShieldType.NONE : shieldSpec.getType();
	}
	public Capacity getCapacity() {
		return capacity;
	}
	public ShipSpriteSpec getSpriteSpec() {
		return spriteSpec;
	}
	public void setSpriteSpec(ShipSpriteSpec spriteSpec) {
		this.spriteSpec = spriteSpec;
	}
	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}
	/** How far the camera may lead this ship when it is the player's. */
	public float getMaxViewOffset() {
		return maxViewOffset;
	}
	public void setMaxViewOffset(float maxViewOffset) {
		this.maxViewOffset = maxViewOffset;
	}
	public float getMaxBurn() {
		return maxBurn;
	}
	public void setMaxBurn(float maxBurn) {
		this.maxBurn = maxBurn;
	}
	public void setSuppliesToRecover(float suppliesToRecover) {
		this.suppliesToRecover = suppliesToRecover;
	}
	public float getSuppliesPerMonth() {
		return suppliesPerMonth;
	}
	public void setSuppliesPerMonth(float suppliesPerMonth) {
		this.suppliesPerMonth = suppliesPerMonth;
	}
	public float getRepairPercentPerDay() {
		return repairPercentPerDay;
	}
	public void setRepairPercentPerDay(float repairPercentPerDay) {
		this.repairPercentPerDay = repairPercentPerDay;
	}
	public void setCRToDeploy(float crToDeploy) {
		this.crToDeploy = crToDeploy;
	}
	public void setNoCRLossSeconds(float noCRLossSeconds) {
		this.noCRLossSeconds = noCRLossSeconds;
	}
	public void setCRLossPerSecond(float crLossPerSecond) {
		this.crLossPerSecond = crLossPerSecond;
	}
	public void setBreakProb(float breakProb) {
		this.breakProb = breakProb;
	}
	public void setMinPieces(float minPieces) {
		this.minPieces = minPieces;
	}
	public void setMaxPieces(float maxPieces) {
		this.maxPieces = maxPieces;
	}
	public void setRarity(float rarity) {
		this.rarity = rarity;
	}
	public void addTag(String tag) {
		// Tags keep insertion order, and a repeated tag is stored once.
		tags.add(tag);
	}
	public boolean hasTag(String tag) {
		// An exact, case-sensitive match against the tags added so far.
		return tags.contains(tag);
	}
	public void addWeaponSlot(WeaponSlot slot) {
		// A second slot with the same id replaces the first and keeps the first's place in the
		// order.
		weaponSlots.put(slot.getId(), slot);
	}
	/** Null for an id the hull has no slot for. */
	public WeaponSlot getWeaponSlot(String id) {
		return weaponSlots.get(id);
	}
	public List<WeaponSlot> getAllWeaponSlots() {
		// A new list on each call, so callers may reorder it; the slots in it are the hull's own
		// objects.
		return new ArrayList<WeaponSlot>(weaponSlots.values());
	}
	public void addEngineSlot(EngineSlot2 slot) {
		// The EngineSlot is built now from the slot's current style spec, so that spec must be set
		// on the EngineSlot2 before it is added.
		engineSlots.add(slot.getLocation());
	}
	public List<EngineSlot> getEngineSlots() {
		// The live list, so adding to it adds an engine without going through addEngineSlot.
		return engineSlots;
	}
}
