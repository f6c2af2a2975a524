/*
 * Holds the settings of a projectile-firing weapon on top of those kept by BaseWeaponSpec: sprite
 * names for turret and hardpoint mounts, how the barrels take turns, the firing animation, recoil
 * and charge flags, and the muzzle flash, smoke and projectile specs. It is built with only the
 * weapon id and then filled field by field through setters. Nothing here is derived or checked, so
 * each getter returns just what was last set. Reference fields other than the two enums stay null
 * until a setter gives them a value.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.loading.MuzzleFlashSpec;

/**
 * A weapon that fires projectiles or missiles (specClass "projectile" in a .wpn file).
 */
public class WeaponSpec extends BaseWeaponSpec {
	
	public static enum AnimationType {
		NONE, MUZZLE_FLASH, GLOW, GLOW_AND_FLASH
	}
	
	/** How the barrels take turns: all at once (LINKED) or one after another (ALTERNATING). */
	public static enum BarrelMode {
		ALTERNATING, LINKED
	}
	
	private String turretGunSpriteName, hardpointGunSpriteName;
	private BarrelMode mode = BarrelMode.ALTERNATING;
	private AnimationType animationType = AnimationType.NONE;
	private boolean interruptibleBurst;
	private float visualRecoil;
	private boolean autoCharge;
	private boolean requiresFullCharge;
	private boolean separateRecoilForLinkedBarrels;
	private MuzzleFlashSpec muzzleFlashSpec;
	private SmokeEffectSpec smokeSpec;
	/**
	 * Declared as the shared base type, so the field alone does not say which of the two kinds
	 * named on getProjectileSpec it holds.
	 */
	private BaseProjectileSpec projectileSpec;
	
	public WeaponSpec(String weaponId) {
		super(weaponId);
	}
	
	public String getTurretGunSpriteName() {
		return turretGunSpriteName;
	}
	public void setTurretGunSpriteName(String turretGunSpriteName) {
		this.turretGunSpriteName = turretGunSpriteName;
	}
	public String getHardpointGunSpriteName() {
		return hardpointGunSpriteName;
	}
	public void setHardpointGunSpriteName(String hardpointGunSpriteName) {
		this.hardpointGunSpriteName = hardpointGunSpriteName;
	}
	public BarrelMode getMode() {
		return mode;
	}
	public void setMode(BarrelMode mode) {
		// A null argument leaves the previous mode, so the field always holds at least the
		// ALTERNATING default.
		if (mode != null) this.mode = mode;
	}
	public AnimationType getAnimationType() {
		return animationType;
	}
	public void setAnimationType(AnimationType animationType) {
		// As with setMode, null is ignored and the field keeps NONE or the last value set.
		if (animationType != null) this.animationType = animationType;
	}
	public void setInterruptibleBurst(boolean interruptibleBurst) {
		this.interruptibleBurst = interruptibleBurst;
	}
	public float getVisualRecoil() {
		return visualRecoil;
	}
	public void setVisualRecoil(float visualRecoil) {
		this.visualRecoil = visualRecoil;
	}
	public void setAutoCharge(boolean autoCharge) {
		this.autoCharge = autoCharge;
	}
	public boolean isRequiresFullCharge() {
		return requiresFullCharge;
	}
	public void setRequiresFullCharge(boolean requiresFullCharge) {
		this.requiresFullCharge = requiresFullCharge;
	}
	public void setSeparateRecoilForLinkedBarrels(boolean separateRecoilForLinkedBarrels) {
		this.separateRecoilForLinkedBarrels = separateRecoilForLinkedBarrels;
	}
	public MuzzleFlashSpec getMuzzleFlashSpec() {
		return muzzleFlashSpec;
	}
	public void setMuzzleFlashSpec(MuzzleFlashSpec muzzleFlashSpec) {
		this.muzzleFlashSpec = muzzleFlashSpec;
	}
	public SmokeEffectSpec getSmokeSpec() {
		return smokeSpec;
	}
	public void setSmokeSpec(SmokeEffectSpec smokeSpec) {
		this.smokeSpec = smokeSpec;
	}
	/** A ProjectileSpec or a MissileSpec. */
	public BaseProjectileSpec getProjectileSpec() {
		return projectileSpec;
	}
	public void setProjectileSpec(BaseProjectileSpec projectileSpec) {
		this.projectileSpec = projectileSpec;
	}
}
