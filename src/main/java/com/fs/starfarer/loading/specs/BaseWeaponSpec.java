/*
 * Holds one weapon's looks, sounds and fire offsets, set from the .wpn file. It also holds the
 * weapon's combat numbers, set by WeaponSpecRegistry.loadWeaponData. getDerivedStats turns those
 * numbers into per-second values and treats beam numbers as already per second. Fire and angle
 * offsets are kept per barrel index, with turret and hardpoint kept apart. isBeam returns false
 * here; both the loader and getDerivedStats use it as the per-second switch.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DerivedWeaponStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * What projectile, pulse and beam weapons share: the look from the .wpn file and the numbers from
 * data/weapons/weapon_data.csv. Hidden slots fire from the hardpoint offsets.
 */
public class BaseWeaponSpec implements WeaponSpecAPI {
	
	/**
	 * The hint set starts empty, so hasHint is false for SUSPEND_RECOIL until it is added.
	 */
	public static enum RenderHint {
		SUSPEND_RECOIL
	}
	
	private String weaponId;
	private WeaponType type;
	private WeaponSize size;
	private String fireSoundOne, fireSoundTwo;
	private String everyFrameClassName;
	private boolean noImpactSounds, noShieldImpactSounds, noNonShieldImpactSounds;
	private boolean animateWhileFiring, showDamageWhenDecorative;
	private boolean renderBelowAllWeapons, renderAboveAllWeapons;
	private String turretSpriteName, hardpointSpriteName;
	private String turretUnderSpriteName, hardpointUnderSpriteName;
	private String turretGlowSpriteName, hardpointGlowSpriteName;
	/**
	 * Fire offsets grow by one per add call, so a barrel's index is the order it was added in; the
	 * angle offsets below are set by index instead.
	 */
	private List<Vector2f> turretFireOffsets = new ArrayList<Vector2f>();
	private List<Vector2f> hardpointFireOffsets = new ArrayList<Vector2f>();
	/**
	 * May hold fewer entries than there are barrels; reads past the end give 0.
	 */
	private List<Float> turretAngleOffsets = new ArrayList<Float>();
	private List<Float> hardpointAngleOffsets = new ArrayList<Float>();
	private float displayArcRadius;
	private float specialWeaponGlowWidth, specialWeaponGlowHeight;
	/**
	 * 1 frame by default, so a weapon with no animation still has a frame.
	 */
	private int numFrames = 1;
	private float frameRate;
	private boolean alwaysAnimate;
	private Color glowColor;
	private EnumSet<RenderHint> renderHints = EnumSet.noneOf(RenderHint.class);
	
	// from weapon_data.csv
	private String displayName;
	private float range;
	private float damage;
	private float emp;
	/**
	 * These defaults match the ones loadWeaponData uses for missing columns: KINETIC, 1 shot per
	 * burst and -1 ammo.
	 */
	private DamageType damageType = DamageType.KINETIC;
	private float energyPerShot;
	private float chargeupTime, chargedownTime;
	private int burstSize = 1;
	private float burstDelay;
	private int maxAmmo = -1;
	private float ammoPerSecond;
	private float reloadSize;
	private float turnRate;
	private float projectileSpeed;
	private float minSpread, maxSpread, spreadPerShot, spreadDecayPerSecond;
	/**
	 * loadWeaponData adds to this set, and getAIHints hands out the same set.
	 */
	private EnumSet<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
	
	/**
	 * Only the id is set here; the loaders fill in the rest through setters, so until then numbers
	 * read 0 and names read null.
	 */
	public BaseWeaponSpec(String weaponId) {
		this.weaponId = weaponId;
	}
	
	/** A beam deals and costs its damage and energy per second; other weapons per shot. */
	public boolean isBeam() {
		// Returns false here; loadWeaponData and getDerivedStats both check it to decide whether
		// damage and energy are per second.
		return false;
	}
	
	/**
	 * One firing cycle is the charge-up, the burst and the charge-down; a beam's damage and energy
	 * are already per second.
	 */
	public DerivedWeaponStatsAPI getDerivedStats() {
		// Cycle time in seconds: for example, chargeup 0.5, chargedown 0.5, burst size 3 and burst
		// delay 0.1 give 0.5 + 0.5 + 2 × 0.1 = 1.2.
		final float cycle = chargeupTime + chargedownTime + (burstSize - 1) * burstDelay;
		// That example fires 3 / 1.2 = 2.5 shots a second; a beam counts as 1, so its per-second
		// numbers pass through, and a zero cycle gives 0 instead of dividing by zero.
		final float shotsPerSecond = isBeam() ? 1f : (cycle > 0 ? burstSize / cycle : 0f);
		// The returned object reads damage, emp, energy, burst size and burst delay from the spec
		// at each call, but shotsPerSecond is fixed when getDerivedStats runs.
		return new DerivedWeaponStatsAPI() {
			public float getFluxPerSecond() {
				return energyPerShot * shotsPerSecond;
			}
			public float getDps() {
				// With damage 100 and the 2.5 shots above, this gives 250.
				return damage * shotsPerSecond;
			}
			public float getEmpPerSecond() {
				return emp * shotsPerSecond;
			}
			public float getDamagePerShot() {
				return damage;
			}
			public float getBurstDamage() {
				// The whole burst: 100 damage × 3 shots = 300 in the example.
				return damage * burstSize;
			}
			public float getBurstFireDuration() {
				// Counts only the gaps between shots in a burst, without charge-up or charge-down:
				// 2 × 0.1 = 0.2 in the example.
				return (burstSize - 1) * burstDelay;
			}
		};
	}
	
	public String getWeaponId() {
		return weaponId;
	}
	public WeaponType getType() {
		return type;
	}
	public void setType(WeaponType type) {
		this.type = type;
	}
	public WeaponSize getSize() {
		return size;
	}
	public void setSize(WeaponSize size) {
		this.size = size;
	}
	public String getFireSoundOne() {
		return fireSoundOne;
	}
	public void setFireSoundOne(String fireSoundOne) {
		this.fireSoundOne = fireSoundOne;
	}
	public void setFireSoundTwo(String fireSoundTwo) {
		this.fireSoundTwo = fireSoundTwo;
	}
	public void setEveryFrameClassName(String everyFrameClassName) {
		this.everyFrameClassName = everyFrameClassName;
	}
	public boolean isNoImpactSounds() {
		return noImpactSounds;
	}
	public void setNoImpactSounds(boolean noImpactSounds) {
		this.noImpactSounds = noImpactSounds;
	}
	public boolean isNoShieldImpactSounds() {
		return noShieldImpactSounds;
	}
	public void setNoShieldImpactSounds(boolean noShieldImpactSounds) {
		this.noShieldImpactSounds = noShieldImpactSounds;
	}
	public boolean isNoNonShieldImpactSounds() {
		return noNonShieldImpactSounds;
	}
	public void setNoNonShieldImpactSounds(boolean noNonShieldImpactSounds) {
		this.noNonShieldImpactSounds = noNonShieldImpactSounds;
	}
	public void setAnimateWhileFiring(boolean animateWhileFiring) {
		this.animateWhileFiring = animateWhileFiring;
	}
	public void setShowDamageWhenDecorative(boolean showDamageWhenDecorative) {
		this.showDamageWhenDecorative = showDamageWhenDecorative;
	}
	public void setRenderBelowAllWeapons(boolean renderBelowAllWeapons) {
		this.renderBelowAllWeapons = renderBelowAllWeapons;
	}
	public void setRenderAboveAllWeapons(boolean renderAboveAllWeapons) {
		this.renderAboveAllWeapons = renderAboveAllWeapons;
	}
	public String getTurretSpriteName() {
		return turretSpriteName;
	}
	public void setTurretSpriteName(String turretSpriteName) {
		this.turretSpriteName = turretSpriteName;
	}
	public String getHardpointSpriteName() {
		return hardpointSpriteName;
	}
	public void setHardpointSpriteName(String hardpointSpriteName) {
		this.hardpointSpriteName = hardpointSpriteName;
	}
	public String getTurretUnderSpriteName() {
		return turretUnderSpriteName;
	}
	public void setTurretUnderSpriteName(String turretUnderSpriteName) {
		this.turretUnderSpriteName = turretUnderSpriteName;
	}
	public String getHardpointUnderSpriteName() {
		return hardpointUnderSpriteName;
	}
	public void setHardpointUnderSpriteName(String hardpointUnderSpriteName) {
		this.hardpointUnderSpriteName = hardpointUnderSpriteName;
	}
	public String getTurretGlowSpriteName() {
		return turretGlowSpriteName;
	}
	public void setTurretGlowSpriteName(String turretGlowSpriteName) {
		this.turretGlowSpriteName = turretGlowSpriteName;
	}
	public String getHardpointGlowSpriteName() {
		return hardpointGlowSpriteName;
	}
	public void setHardpointGlowSpriteName(String hardpointGlowSpriteName) {
		this.hardpointGlowSpriteName = hardpointGlowSpriteName;
	}
	public void addTurretFireOffset(float x, float y) {
		turretFireOffsets.add(new Vector2f(x, y));
	}
	public void addHardpointFireOffset(float x, float y) {
		hardpointFireOffsets.add(new Vector2f(x, y));
	}
	public List<Vector2f> getTurretFireOffsets() {
		return turretFireOffsets;
	}
	public List<Vector2f> getHardpointFireOffsets() {
		return hardpointFireOffsets;
	}
	public Vector2f getTurretFireOffset(int index) {
		// Throws IndexOutOfBoundsException for an index past the offsets added, unlike the angle
		// getters, which return 0.
		return turretFireOffsets.get(index);
	}
	public Vector2f getHardpointFireOffset(int index) {
		return hardpointFireOffsets.get(index);
	}
	public Vector2f getHiddenFireOffset(int index) {
		return getHardpointFireOffset(index);
	}
	/** The offset for barrel index; offsets not given are 0. */
	public void addTurretAngleOffset(int index, float angle) {
		setAt(turretAngleOffsets, index, angle);
	}
	public void addHardpointAngleOffset(int index, float angle) {
		setAt(hardpointAngleOffsets, index, angle);
	}
	/**
	 * Pads with 0 up to the index before setting it, so on an empty list index 2 with angle 5
	 * gives [0, 0, 5]; an index already present is just overwritten.
	 */
	private static void setAt(List<Float> list, int index, float value) {
		while (list.size() <= index) list.add(0f);
		list.set(index, value);
	}
	public float getTurretAngleOffset(int index) {
		// An index past the stored entries reads 0, matching the padding in setAt.
		return index < turretAngleOffsets.size() ? turretAngleOffsets.get(index) : 0f;
	}
	public float getHardpointAngleOffset(int index) {
		return index < hardpointAngleOffsets.size() ? hardpointAngleOffsets.get(index) : 0f;
	}
	public float getHiddenAngleOffset(int index) {
		return getHardpointAngleOffset(index);
	}
	public float getDisplayArcRadius() {
		return displayArcRadius;
	}
	public void setDisplayArcRadius(float displayArcRadius) {
		this.displayArcRadius = displayArcRadius;
	}
	public void setSpecialWeaponGlowWidth(float specialWeaponGlowWidth) {
		this.specialWeaponGlowWidth = specialWeaponGlowWidth;
	}
	public void setSpecialWeaponGlowHeight(float specialWeaponGlowHeight) {
		this.specialWeaponGlowHeight = specialWeaponGlowHeight;
	}
	public int getNumFrames() {
		return numFrames;
	}
	public void setNumFrames(int numFrames) {
		this.numFrames = numFrames;
	}
	public float getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}
	public boolean isAlwaysAnimate() {
		return alwaysAnimate;
	}
	public void setAlwaysAnimate(boolean alwaysAnimate) {
		this.alwaysAnimate = alwaysAnimate;
	}
	public Color getGlowColor() {
		return glowColor;
	}
	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
	}
	public void addRenderHint(RenderHint hint) {
		renderHints.add(hint);
	}
	public boolean hasHint(RenderHint hint) {
		return renderHints.contains(hint);
	}
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public float getRange() {
		return range;
	}
	public void setRange(float range) {
		this.range = range;
	}
	public float getDamage() {
		return damage;
	}
	public void setDamage(float damage) {
		this.damage = damage;
	}
	public float getEmp() {
		return emp;
	}
	public void setEmp(float emp) {
		this.emp = emp;
	}
	public DamageType getDamageType() {
		return damageType;
	}
	public void setDamageType(DamageType damageType) {
		this.damageType = damageType;
	}
	public float getEnergyPerShot() {
		return energyPerShot;
	}
	public void setEnergyPerShot(float energyPerShot) {
		this.energyPerShot = energyPerShot;
	}
	public float getChargeupTime() {
		return chargeupTime;
	}
	public void setChargeupTime(float chargeupTime) {
		this.chargeupTime = chargeupTime;
	}
	public float getChargedownTime() {
		return chargedownTime;
	}
	public void setChargedownTime(float chargedownTime) {
		this.chargedownTime = chargedownTime;
	}
	/** The time between one shot (or burst) and the next. */
	public float getRefireDelay() {
		// Charge-up plus charge-down only; unlike the cycle in getDerivedStats, it leaves out the
		// gaps inside a burst.
		return chargeupTime + chargedownTime;
	}
	public int getBurstSize() {
		return burstSize;
	}
	public void setBurstSize(int burstSize) {
		this.burstSize = burstSize;
	}
	public float getBurstDelay() {
		return burstDelay;
	}
	public void setBurstDelay(float burstDelay) {
		this.burstDelay = burstDelay;
	}
	/** -1 for a weapon that needs no ammo. */
	public int getMaxAmmo() {
		return maxAmmo;
	}
	public void setMaxAmmo(int maxAmmo) {
		this.maxAmmo = maxAmmo;
	}
	public float getAmmoPerSecond() {
		return ammoPerSecond;
	}
	public void setAmmoPerSecond(float ammoPerSecond) {
		this.ammoPerSecond = ammoPerSecond;
	}
	public float getReloadSize() {
		return reloadSize;
	}
	public void setReloadSize(float reloadSize) {
		this.reloadSize = reloadSize;
	}
	public float getTurnRate() {
		return turnRate;
	}
	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}
	public float getProjectileSpeed() {
		return projectileSpeed;
	}
	public void setProjectileSpeed(float projectileSpeed) {
		this.projectileSpeed = projectileSpeed;
	}
	public float getMinSpread() {
		return minSpread;
	}
	public void setMinSpread(float minSpread) {
		this.minSpread = minSpread;
	}
	public float getMaxSpread() {
		return maxSpread;
	}
	public void setMaxSpread(float maxSpread) {
		this.maxSpread = maxSpread;
	}
	public float getSpreadPerShot() {
		return spreadPerShot;
	}
	public void setSpreadPerShot(float spreadPerShot) {
		this.spreadPerShot = spreadPerShot;
	}
	public float getSpreadDecayPerSecond() {
		return spreadDecayPerSecond;
	}
	public void setSpreadDecayPerSecond(float spreadDecayPerSecond) {
		this.spreadDecayPerSecond = spreadDecayPerSecond;
	}
	public EnumSet<AIHints> getAIHints() {
		// Returns the live set; loadWeaponData adds hints to it directly.
		return aiHints;
	}
}
