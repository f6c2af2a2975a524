/*
 * Represents one fleet member and links it to the spec it was built from, its repair tracker and
 * status, its buffs and its stats. The spec objects and stats are transient: readResolve looks the
 * spec objects up again from specId, and getStats rebuilds the stats lazily whenever
 * statUpdateNeeded is set. Stats are built from the variant first, then the buffs, then the CR
 * penalty read from the repair tracker, so a change to any of these shows only after
 * setStatUpdateNeeded or updateStats. Fighter wings report no cargo, fuel or fuel use, and their
 * crew scales with their fighter count.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.BuffManager;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

/**
 * One ship or fighter wing of a fleet: its variant, captain, crew, combat readiness, damage state
 * and timed buffs. The stats are rebuilt from the variant, the buffs and the CR whenever something
 * marks them stale.
 *
 * The spec id is a variant id for a ship and a wing id for a fighter wing.
 */
public class FleetMember implements FleetMemberAPI, DoNotObfuscate {

	/**
	 * The CR a newly crewed ship starts with and recovers to.
	 */
	public static final float BASE_CR = 0.7f;

	/**
	 * Generated for each instance, so two members built from the same spec still have different
	 * ids.
	 */
	private String id = Misc.genUID();
	private int owner;
	private FleetMemberType type;
	private String specId;
	private String shipName;
	private boolean flagship = false;
	private boolean ally = false;
	private boolean mothballed = false;
	/**
	 * Every member starts with its own captain object; setCaptain replaces it and casts to Person,
	 * so it accepts no other PersonAPI implementation.
	 */
	private Person captain = new Person("steady");
	private CrewComposition crewComposition = new CrewComposition();
	private RepairTracker repairTracker;
	private FleetMemberStatus status;
	private BuffManager buffManager = new BuffManager(this);
	/**
	 * Not stored; readResolve rebuilds it from specId.
	 */
	private transient HullVariantSpec variant;
	private transient FighterWingSpec wingSpec;
	private transient ShipStats stats;
	private transient boolean statUpdateNeeded = true;

	public FleetMember(int owner, String specId, FleetMemberType type) {
		this(owner, specId, type, null);
	}

	public FleetMember(int owner, String specId, FleetMemberType type, String shipName) {
		this.owner = owner;
		this.specId = specId;
		this.type = type;
		this.shipName = shipName;
		// readResolve runs here too, so new and loaded members share the same lookup; init then
		// creates the tracker and the status.
		readResolve();
		init();
	}

	public FleetMember(int owner, HullVariantSpec variant, FleetMemberType type) {
		this.owner = owner;
		this.specId = variant.getHullVariantId();
		this.type = type;
		// The variant is given, so no lookup is needed; specId is taken from it so that a later
		// readResolve finds the same variant.
		this.variant = variant;
		init();
	}

	private void init() {
		// Both take this member, so they are created after its fields are set.
		repairTracker = new RepairTracker(this);
		status = new FleetMemberStatus(this);
	}

	/**
	 * The variant and wing spec are looked up again from the spec id after loading.
	 */
	protected Object readResolve() {
		if (type == FleetMemberType.FIGHTER_WING) {
			wingSpec = FighterWingSpecRegistry.getFighterWingSpec(specId);
			// A wing's variant is the one its wing spec names, not specId itself.
			variant = HullVariantIndex.getVariant(wingSpec.getVariantId());
		} else if (variant == null) {
			// A ship keeps a variant it already has, such as one set by the variant constructor or
			// by setVariant.
			variant = HullVariantIndex.getVariant(specId);
		}
		// Forces the next getStats to rebuild, since the stats are not stored.
		statUpdateNeeded = true;
		return this;
	}

	public String getId() {
		return id;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public FleetMemberType getType() {
		return type;
	}

	public String getSpecId() {
		return specId;
	}

	public boolean isFighterWing() {
		return type == FleetMemberType.FIGHTER_WING;
	}

	public HullVariantSpec getVariant() {
		return variant;
	}

	/**
	 * Swaps in another variant of the hull; a refit also restores the hull and armour.
	 */
	public void setVariant(HullVariantSpec variant, boolean withMods, boolean withRefit) {
		this.variant = variant;
		this.specId = variant.getHullVariantId();
		// A fresh status replaces the old damage state; without a refit the damage carries over.
		if (withRefit) status = new FleetMemberStatus(this);
		statUpdateNeeded = true;
		// Without mods the rebuild waits for the next getStats.
		if (withMods) updateStats();
	}

	public HullSpec getHullSpec() {
		return variant.getHullSpec();
	}

	public FighterWingSpec getWingSpec() {
		return wingSpec;
	}

	public HullSize getHullSize() {
		return getHullSpec().getHullSize();
	}

	public boolean isFrigate() {
		return !isFighterWing() && getHullSize() == HullSize.FRIGATE;
	}

	public boolean isCapital() {
		return getHullSize() == HullSize.CAPITAL_SHIP;
	}

	public boolean isCarrier() {
		return !isFighterWing() && variant.isCarrier();
	}

	public boolean isCivilian() {
		return !isFighterWing() && variant.isCivilian();
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	/**
	 * The ship's own name if it has one, else its hull's name; a wing goes by its hull's name.
	 */
	public String getShortName() {
		// Wings ignore shipName even when one is set.
		if (shipName != null && !isFighterWing()) return shipName;
		return getHullSpec().getHullName();
	}

	public boolean isFlagship() {
		return flagship;
	}

	public void setFlagship(boolean flagship) {
		this.flagship = flagship;
	}

	public void setAlly(boolean ally) {
		this.ally = ally;
	}

	public boolean isMothballed() {
		return mothballed;
	}

	public Person getCaptain() {
		return captain;
	}

	public void setCaptain(PersonAPI captain) {
		this.captain = (Person) captain;
	}

	public void setCrewComposition(CrewComposition crewComposition) {
		this.crewComposition = crewComposition;
	}

	public RepairTracker getRepairTracker() {
		return repairTracker;
	}

	public boolean isSuspendRepairs() {
		return repairTracker.isSuspendRepairs();
	}

	public FleetMemberStatus getStatus() {
		return status;
	}

	public BuffManager getBuffManager() {
		return buffManager;
	}

	public static float getBaseCRForCrewXPLevel() {
		return BASE_CR;
	}

	/**
	 * The CR this member recovers to.
	 */
	public float getBaseCR() {
		// The same for every member, and the cap that RepairTracker.advance recovers CR to.
		return BASE_CR;
	}

	public float getCR() {
		return repairTracker.getCR();
	}

	public int getFleetPointCost() {
		// A wing's points come from its wing spec, a ship's from its hull.
		if (isFighterWing()) return wingSpec.getFleetPoints();
		return getHullSpec().getFleetPoints();
	}

	public float getDeploymentPointsCost() {
		return getFleetPointCost();
	}

	public float getFuelCapacity() {
		return isFighterWing() ? 0f : getHullSpec().getCapacity().getFuel();
	}

	public float getCargoCapacity() {
		return isFighterWing() ? 0f : getHullSpec().getCapacity().getCargo();
	}

	public float getFuelPerLightYear() {
		return isFighterWing() ? 0f : getHullSpec().getCapacity().getFuelPerLy();
	}

	public float getMaxCrew() {
		// Crew per hull times the hull count: a wing of 3 fighters with a max crew of 2 each gives
		// 6.
		return getHullSpec().getCapacity().getMaxCrew() * getNumHulls();
	}

	public float getMinCrew() {
		return getHullSpec().getCapacity().getMinCrew() * getNumHulls();
	}

	public float getSuppliesPerDay() {
		// Monthly supply use spread over a 30-day month: 15 per month is 0.5 per day.
		return getHullSpec().getSuppliesPerMonth() / 30f;
	}

	private int getNumHulls() {
		return isFighterWing() ? wingSpec.getNumFighters() : 1;
	}

	public void setStatUpdateNeeded(boolean statUpdateNeeded) {
		this.statUpdateNeeded = statUpdateNeeded;
	}

	public ShipStats getStats() {
		// Nothing is recomputed until the stats are asked for after being marked stale.
		if (stats == null || statUpdateNeeded) updateStats();
		return stats;
	}

	/**
	 * Rebuilds the stats from the variant, then applies the buffs and the CR.
	 */
	public void updateStats() {
		// Cleared first; stats is assigned before the buffs run, so a getStats call made while
		// they are applied returns the new object instead of starting another rebuild.
		statUpdateNeeded = false;
		stats = ShipStats.create(variant);
		buffManager.applyBuffs(this);
		// The CR penalty is applied last, after the buffs.
		updateStatsBasedOnCrew(stats);
	}

	public void updateStatsBasedOnCrew(ShipStats stats) {
		RepairTracker.applyCRToStats(getCR(), stats, getHullSize());
	}
}
