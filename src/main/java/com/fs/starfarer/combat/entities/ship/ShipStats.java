/*
 * Holds one combat ship's adjustable stats, one MutableStat or StatBonus object per quantity. The
 * create methods build an instance from a hull spec: movement stats come from the engine spec,
 * flux stats come from the reactor spec, and every other stat keeps its field initializer. The
 * getters hand back the live objects, not copies, so callers change a stat by adding modifiers to
 * the returned object. Multipliers start at base 1 and additive stats at base 0.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.loading.specs.EngineSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;

/**
 * A combat ship's stats: base values from its hull, changed by hull mods, skills, buffs, CR and
 * effects under their source ids.
 */
public class ShipStats implements MutableShipStatsAPI, ShipEntity {

	/**
	 * The movement and flux stats start at base 0, so a hull without an engine or reactor spec
	 * yields zero speed, turning and flux. When those specs exist, create replaces these objects.
	 */
	private MutableStat maxSpeed = new MutableStat(0);
	private MutableStat acceleration = new MutableStat(0);
	private MutableStat deceleration = new MutableStat(0);
	private MutableStat maxTurnRate = new MutableStat(0);
	private MutableStat turnAcceleration = new MutableStat(0);
	private MutableStat fluxCapacity = new MutableStat(0);
	private MutableStat fluxDissipation = new MutableStat(0);
	/**
	 * Base 1, so with no modifiers the vent rate is left unscaled.
	 */
	private MutableStat ventRateMult = new MutableStat(1);
	private MutableStat zeroFluxSpeedBoost = new MutableStat(0);
	private MutableStat energyWeaponFluxBasedBonusDamageMagnitude = new MutableStat(0);

	/**
	 * Unlike the MutableStat fields, these are built with no base value of their own. Each carries
	 * only modifiers, applied to a base such as hull points or armor supplied where the bonus is
	 * computed.
	 */
	private StatBonus hullBonus = new StatBonus();
	private StatBonus armorBonus = new StatBonus();
	private StatBonus missileHealthBonus = new StatBonus();
	private StatBonus weaponTurnRateBonus = new StatBonus();
	private StatBonus beamWeaponTurnRateBonus = new StatBonus();
	private StatBonus sightRadiusMod = new StatBonus();

	/**
	 * Every multiplier from here down has base 1, so an unmodified one leaves its value as it is:
	 * a 100-point hit times a hullDamageTakenMult of 1 stays 100.
	 */
	private MutableStat timeMult = new MutableStat(1);
	private MutableStat hullDamageTakenMult = new MutableStat(1);
	private MutableStat armorDamageTakenMult = new MutableStat(1);
	private MutableStat shieldDamageTakenMult = new MutableStat(1);
	private MutableStat energyDamageTakenMult = new MutableStat(1);
	private MutableStat kineticDamageTakenMult = new MutableStat(1);
	private MutableStat highExplosiveDamageTakenMult = new MutableStat(1);
	private MutableStat fragmentationDamageTakenMult = new MutableStat(1);
	private MutableStat energyWeaponDamageMult = new MutableStat(1);
	private MutableStat ballisticWeaponDamageMult = new MutableStat(1);
	private MutableStat missileWeaponDamageMult = new MutableStat(1);
	private MutableStat beamWeaponDamageMult = new MutableStat(1);
	private MutableStat recoilDecayMult = new MutableStat(1);
	private MutableStat maxRecoilMult = new MutableStat(1);
	private MutableStat recoilPerShotMult = new MutableStat(1);
	private MutableStat recoilPerShotMultSmallWeaponsOnly = new MutableStat(1);

	/**
	 * Stats at the hull's base values: speed, acceleration and turning from its engines, flux from
	 * its reactor.
	 */
	public static ShipStats create(HullVariantSpec spec) {
		// Only the variant's hull spec is read, so two variants of the same hull start with
		// identical stats.
		return create(spec.getHullSpec());
	}

	/** For a hull alone, such as a missile's. */
	public static ShipStats create(HullSpec hull) {
		// At this point every field holds its initializer value; the spec checks below overwrite
		// only some of them.
		ShipStats stats = new ShipStats();
		EngineSpec engines = hull.getEngineSpec();
		// With no engine spec, the five movement stats stay at base 0.
		if (engines != null) {
			// Fresh objects replace the defaults rather than changing their base. No modifier can
			// be lost, because the instance is still local and nothing else holds these fields
			// yet.
			stats.maxSpeed = new MutableStat(engines.getMaxSpeed());
			stats.acceleration = new MutableStat(engines.getAcceleration());
			stats.deceleration = new MutableStat(engines.getDeceleration());
			stats.maxTurnRate = new MutableStat(engines.getMaxTurnRate());
			stats.turnAcceleration = new MutableStat(engines.getTurnAcceleration());
		}
		// The same applies to the reactor: a reactor with max flux 5000 and dissipation 300 gives
		// bases of 5000 and 300, and with no reactor both stay 0.
		if (hull.getReactorSpec() != null) {
			stats.fluxCapacity = new MutableStat(hull.getReactorSpec().getMaxFlux());
			stats.fluxDissipation = new MutableStat(hull.getReactorSpec().getFluxDissipation());
		}
		return stats;
	}

	/**
	 * Returns the live stat, so a modifier added through it changes this ship's top speed
	 * directly.
	 */
	public MutableStat getMaxSpeed() {
		return maxSpeed;
	}

	public MutableStat getAcceleration() {
		return acceleration;
	}

	public MutableStat getDeceleration() {
		return deceleration;
	}

	public MutableStat getMaxTurnRate() {
		return maxTurnRate;
	}

	public MutableStat getTurnAcceleration() {
		return turnAcceleration;
	}

	public MutableStat getFluxCapacity() {
		return fluxCapacity;
	}

	public MutableStat getFluxDissipation() {
		return fluxDissipation;
	}

	/** Venting clears flux at this multiple of twice the dissipation rate. */
	public MutableStat getVentRateMult() {
		return ventRateMult;
	}

	/** Added to top speed while the ship holds no flux. */
	public MutableStat getZeroFluxSpeedBoost() {
		return zeroFluxSpeedBoost;
	}

	/** Energy weapons deal up to this much more damage (as a fraction) at full flux. */
	public MutableStat getEnergyWeaponFluxBasedBonusDamageMagnitude() {
		return energyWeaponFluxBasedBonusDamageMagnitude;
	}

	public StatBonus getHullBonus() {
		return hullBonus;
	}

	public StatBonus getArmorBonus() {
		return armorBonus;
	}

	public StatBonus getMissileHealthBonus() {
		return missileHealthBonus;
	}

	public StatBonus getWeaponTurnRateBonus() {
		return weaponTurnRateBonus;
	}

	public StatBonus getBeamWeaponTurnRateBonus() {
		return beamWeaponTurnRateBonus;
	}

	public StatBonus getSightRadiusMod() {
		return sightRadiusMod;
	}

	public MutableStat getTimeMult() {
		return timeMult;
	}

	/**
	 * Each damage type and each layer has its own object, so a modifier on one multiplier never
	 * shows up in another.
	 */
	public MutableStat getHullDamageTakenMult() {
		return hullDamageTakenMult;
	}

	public MutableStat getArmorDamageTakenMult() {
		return armorDamageTakenMult;
	}

	public MutableStat getShieldDamageTakenMult() {
		return shieldDamageTakenMult;
	}

	public MutableStat getEnergyDamageTakenMult() {
		return energyDamageTakenMult;
	}

	public MutableStat getKineticDamageTakenMult() {
		return kineticDamageTakenMult;
	}

	public MutableStat getHighExplosiveDamageTakenMult() {
		return highExplosiveDamageTakenMult;
	}

	public MutableStat getFragmentationDamageTakenMult() {
		return fragmentationDamageTakenMult;
	}

	public MutableStat getEnergyWeaponDamageMult() {
		return energyWeaponDamageMult;
	}

	public MutableStat getBallisticWeaponDamageMult() {
		return ballisticWeaponDamageMult;
	}

	public MutableStat getMissileWeaponDamageMult() {
		return missileWeaponDamageMult;
	}

	public MutableStat getBeamWeaponDamageMult() {
		return beamWeaponDamageMult;
	}

	public MutableStat getRecoilDecayMult() {
		return recoilDecayMult;
	}

	public MutableStat getMaxRecoilMult() {
		return maxRecoilMult;
	}

	public MutableStat getRecoilPerShotMult() {
		return recoilPerShotMult;
	}

	/**
	 * This is a separate object from recoilPerShotMult, so modifiers registered here do not appear
	 * in that stat.
	 */
	public MutableStat getRecoilPerShotMultSmallWeaponsOnly() {
		return recoilPerShotMultSmallWeaponsOnly;
	}
}
