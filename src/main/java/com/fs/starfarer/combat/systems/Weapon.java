/*
 * Declares the weapon contract on top of ToggleControl and WeaponAPI, covering identity, type and
 * size, aiming and arc, firing state, charge, ammo, cooldown, flux cost, damage and projectile
 * traits, with no state or logic of its own. ReloadSystem treats ship modules that implement it as
 * weapons and filters them by getType before refilling ammo.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.ToggleControl;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.trackers.TurretAimTracker;
import com.fs.starfarer.combat.entities.ship.weaponrender.DamageTracker;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public interface Weapon extends ToggleControl, WeaponAPI {
	String getId();
	WeaponType getType();
	WeaponSize getSize();
	void setPD(boolean boundToAuto);
	TurretAimTracker getAimTracker();
	float distanceFromArc(Vector2f target);
	boolean isAlwaysFire();
	BaseWeaponSpec getSpec();
	void setGlowAmount(float glowFraction, Color glowColorOverride);
	float getCurrSpread();
	float getCurrAngle();
	float getRange();
	float getDisplayArcRadius();
	float getChargeLevel();
	boolean isDisabled();
	boolean isFiring();
	boolean isBurstBeam();
	boolean isPulse();
	float getTurnRate();
	boolean isInBurst();
	float getProjectileSpeed();
	String getDisplayName();
	/**
	 * ReloadSystem refills a weapon only when usesAmmo is true and getAmmo is below getMaxAmmo, so
	 * these three are read together.
	 */
	int getAmmo();
	float getCooldownRemaining();
	float getCooldown();
	int getMaxAmmo();
	AmmoTracker getAmmoTracker();
	void resetAmmo();
	void setRemainingCooldownTo(float fraction);
	boolean usesAmmo();
	float getFluxCostToFire();
	CollisionClass getProjectileCollisionClass();
	boolean isBeam();
	boolean requiresFullCharge();
	DamageTracker getDamageTracker();
	void beginSelectionFlash();
	boolean usesEnergy();
	DamageType getDamageType();
	DamageImpl getDamage();
	boolean hasAIHint(AIHints hint);
	Vector2f getLocation();
}
