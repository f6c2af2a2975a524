/*
 * Holds the parameters of one damage instance and turns them into amounts: computeDamageDealt and
 * computeFluxDealt take the base damage or flux component, scale it by a duration when the damage
 * is per second, and apply the multiplier. The other fields are plain values set and read by
 * callers, and getIcon maps a damage type to its UI sprite.
 */
package com.fs.starfarer.combat.collision;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.settings.StarfarerSettings;

public class DamageImpl implements Cloneable, DamageAPI {
	/**
	 * Applied to both computed results and to getDamage.
	 */
	private float multiplier = 1;
	private float baseDamage;
	private boolean dps = false;
	private float dpsDuration = 0f;
	/**
	 * Zero until set, so computeFluxDealt returns 0 by default.
	 */
	private float fluxComponent;
	private DamageType type;
	private MutableShipStatsAPI stats;
	private float hardFluxFraction = 1;
	private boolean missile = false;
	private boolean softFlux = false; 
	
	/**
	 * Shallow copy: the stats reference is shared with the original. The class implements
	 * Cloneable, so the catch branch is not reached.
	 */
	public DamageImpl clone() {
		try {
			return (DamageImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public DamageImpl(float baseDamage, boolean dps, DamageType type) {
		this(baseDamage, dps, type, null);
	}

	public DamageImpl(float baseDamage, boolean dps, DamageType type, MutableShipStatsAPI stats) {
		this.baseDamage = baseDamage;
		this.dps = dps;
		this.type = type;
		this.stats = stats;
	}

	
	/**
	 * Same scaling as computeDamageDealt, applied to the flux component instead of the base
	 * damage.
	 */
	public float computeFluxDealt(float elapsed) {
		float fluxToApply = this.fluxComponent;
		if (dps) {
			if (dpsDuration > 0) {
				fluxToApply *= dpsDuration;
			} else {
				fluxToApply *= elapsed;
			}
		}
		return fluxToApply * multiplier;
	}
	
	/**
	 * Example: base 100, multiplier 1.5, dps with dpsDuration 0 and elapsed 0.02 gives 100 * 0.02
	 * * 1.5 = 3; with dpsDuration 2 the elapsed time is ignored and the result is 300. Without dps
	 * the result is 150 whatever elapsed is.
	 */
	public float computeDamageDealt(float elapsed) {
		float damageToApply = this.baseDamage;
		if (dps) {
			if (dpsDuration > 0) {
				damageToApply *= dpsDuration;
			} else {
				damageToApply *= elapsed;
			}
		}
		return damageToApply * multiplier;
	}
	
	
	
	
	public boolean isMissile() {
		return missile;
	}

	public void setMissile(boolean missile) {
		this.missile = missile;
	}

	public void setStats(MutableShipStatsAPI stats) {
		this.stats = stats;
	}

	public MutableShipStatsAPI getStats() {
		return stats;
	}

	public float getDpsDuration() {
		return dpsDuration;
	}

	/**
	 *  If dps is true, damage is scaled by this duration when it is positive,
	 *  otherwise by the elapsed time.
	 */
	public void setDpsDuration(float dpsDuration) {
		this.dpsDuration = dpsDuration;
	}

	/**
	 * Not scaled by any duration, unlike computeDamageDealt.
	 */
	public float getDamage() {
		return baseDamage * multiplier;
	}
	
	public float getBaseDamage() {
		return baseDamage;
	}

	/**
	 * Sets the unscaled base value; getDamage still applies the multiplier.
	 */
	public void setDamage(float baseDamage) {
		this.baseDamage = baseDamage;
	}

	public boolean isDps() {
		return dps;
	}

	public void setIsDps(boolean dps) {
		this.dps = dps;
	}
	
	public float getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(float multiplier) {
		this.multiplier = multiplier;
	}

	public DamageType getType() {
		return type;
	}

	public void setType(DamageType type) {
		this.type = type;
	}

	public float getFluxComponent() {
		return fluxComponent;
	}

	public void setFluxComponent(float fluxComponent) {
		this.fluxComponent = fluxComponent;
	}

	public float getHardFluxFraction() {
		return hardFluxFraction;
	}

	public void setHardFluxFraction(float hardFluxFraction) {
		this.hardFluxFraction = hardFluxFraction;
	}

	/**
	 * Types not listed return null; a null type throws NullPointerException from the enum switch.
	 */
	public static Sprite getIcon(DamageType type) {
		Sprite icon = null;
		switch (type) {
		case KINETIC:
			icon = StarfarerSettings.getSprite("ui", "icon_kinetic");
			break;
		case HIGH_EXPLOSIVE:
			icon = StarfarerSettings.getSprite("ui", "icon_high_explosive");
			break;
		case FRAGMENTATION:
			icon = StarfarerSettings.getSprite("ui", "icon_fragmentation");
			break;
		case ENERGY:
			icon = StarfarerSettings.getSprite("ui", "icon_energy");
			break;
		case OTHER:
			icon = StarfarerSettings.getSprite("ui", "icon_other");
			break;
		default:
			break;
		}
		return icon;
	}

	public boolean isSoftFlux() {
		return softFlux;
	}

	public void setSoftFlux(boolean softFlux) {
		this.softFlux = softFlux;
	}
}
