/*
 * Runs one slot weapon frame by frame. select records the trigger and aim for a single frame.
 * advance ages the disable timer, ammo, selection flash, aim, recoil and cooldown, then
 * advanceFiring steps the charge, burst and cooldown cycle, and fireShot pays flux and ammo and
 * spawns the projectile. The trigger is cleared at the end of every advance, so select must run
 * before advance on each frame the weapon should keep firing. Sprites, the frame animation and the
 * barrel recoil tracker are only built on the first render, so until then they are null and
 * advance skips them.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DerivedWeaponStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;
import com.fs.starfarer.combat.entities.ship.trackers.LoopingAnimation;
import com.fs.starfarer.combat.entities.ship.trackers.MultiBarrelRecoilTracker;
import com.fs.starfarer.combat.entities.ship.trackers.RecoilTracker;
import com.fs.starfarer.combat.entities.ship.trackers.TurretAimTracker;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.ProjectileSpawner;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A weapon in a ship's slot that fires projectiles or missiles. While its trigger is held and it
 * faces its aim point it charges up, fires a burst (one shot per barrel in turn, each costing flux
 * and ammo, with spread from recoil), then cools down for its refire time. Its turret turns toward
 * the aim within the slot's arc. Damage or EMP can put it out for a while.
 */
public class ShipWeapon implements Weapon, WeaponSlotRenderer {

	/** Degrees off its aim a weapon may be and still fire. */
	public static final float FIRE_TOLERANCE = 10f;
	/** Seconds a disabled weapon takes to come back. */
	public static final float REPAIR_TIME = 10f;
	/** Seconds the group-selection flash lasts. */
	public static final float SELECTION_FLASH_TIME = 0.5f;

	protected BaseWeaponSpec spec;
	protected WeaponSlot slot;
	protected Ship ship;
	protected TurretAimTracker aimTracker;
	protected AmmoTracker ammoTracker;
	protected RecoilTracker recoilTracker;
	private DamageTracker damageTracker = new DamageTracker();

	/**
	 * Holds for one frame only: advance resets it at its end.
	 */
	protected boolean triggered = false;
	/**
	 * Copied in select so the caller's vector can change freely. Null counts as on target in
	 * isOnTarget.
	 */
	protected Vector2f aimPoint = null;
	/**
	 * Seconds accumulated toward the chargeup time. It resets to 0 whenever a firing condition
	 * lapses, so partial charge is never kept.
	 */
	private float chargeProgress = 0;
	private int shotsLeftInBurst = 0;
	/**
	 * Time until the next shot of the burst. It may go negative, which lets several shots fire in
	 * one long frame.
	 */
	private float burstTimer = 0;
	protected float cooldownRemaining = 0;
	/**
	 * The barrel the next shot leaves from. WeaponSpriteUtils chooses its successor after each
	 * shot.
	 */
	private int barrelIndex = 0;
	/**
	 * True only from a shot until the next advance; isFiring reads it.
	 */
	private boolean firedThisFrame = false;

	private boolean disabled = false;
	/**
	 * Once set it is never cleared in this class, and the disable timer no longer restores the
	 * weapon.
	 */
	private boolean permanentlyDisabled = false;
	private float disabledTime = 0;
	private boolean pd = false;

	private float glowAmount = 0;
	private Color glowColorOverride;
	private float selectionFlash = 0;
	private Color color = Color.white;
	private boolean additiveBlend = false;
	private Sprite sprite;
	private Sprite underSprite;
	private MultiBarrelRecoilTracker barrels;
	private LoopingAnimation animation;
	private float frameWidth;

	public ShipWeapon(BaseWeaponSpec spec, WeaponSlot slot, Ship ship) {
		this.spec = spec;
		this.slot = slot;
		this.ship = ship;
		// The pivot callbacks read the slot and ship fields at call time, so after setShip the aim
		// tracker follows the new ship.
		aimTracker = new TurretAimTracker(slot.getAngle(), slot.getArc(), spec.getTurnRate(), new TurretAimTracker.PivotSource() {
			public Vector2f getPivotLocation() {
				return getLocation();
			}
			public Vector2f getRelativePivotLocation() {
				return ShipWeapon.this.slot.computeRelativePosition(ShipWeapon.this.ship);
			}
			public float getPivotFacing() {
				return ShipWeapon.this.ship.getFacing();
			}
			public float getPivotTurnRate() {
				return ShipWeapon.this.ship.getAngularVelocity();
			}
		});
		WeaponSpriteUtils.applyTurnRate(ship, this, aimTracker, slot, spec.getTurnRate(), false);
		// Creates ammoTracker, which advance and usesAmmo dereference without a null check.
		resetAmmo();
		// The true or false flag tells the recoil tracker whether the weapon fires single shots
		// (burst size 1 or less).
		recoilTracker = new RecoilTracker(this, spec.getMinSpread(), spec.getMaxSpread(), spec.getSpreadPerShot(),
				spec.getSpreadDecayPerSecond(), spec.getBurstSize() <= 1, ship.getMutableStats());
	}

	// ---- control ----

	/** The trigger for this frame (down or not) and the point to aim at. */
	public void select(boolean down, Object target, float amount) {
		triggered = down;
		// A target that is not a Vector2f keeps the previous aim point.
		if (target instanceof Vector2f) aimPoint = new Vector2f((Vector2f) target);
	}

	public boolean isToggle() {
		return false;
	}

	/**
	 * One frame: repairs, reloads, turns toward the aim, and charges up, fires or cools down.
	 * physical: the ship is alive and the weapon may act.
	 */
	public void advance(boolean physical, Object involved, float amount) {
		firedThisFrame = false;
		// A timed disable lasts REPAIR_TIME. After disable(false), the weapon works again on the
		// first advance where 10 seconds in total have passed.
		if (disabled && !permanentlyDisabled) {
			disabledTime -= amount;
			if (disabledTime <= 0) disabled = false;
		}
		ammoTracker.advance(amount);
		selectionFlash = Math.max(0, selectionFlash - amount);
		// The aim is only followed while the trigger is down this frame.
		aimTracker.update(triggered ? aimPoint : null, amount);
		recoilTracker.updateRecoil(amount, triggered);
		if (barrels != null) barrels.update(amount);
		// Can overshoot below zero; getCooldownRemaining clamps it for readers.
		if (cooldownRemaining > 0) cooldownRemaining -= amount;
		// canAct combines the caller's physical flag, this weapon's disable state and the ship's
		// state.
		advanceFiring(physical && !disabled && canShipFire(), amount);
		if (animation != null) {
			// plays while firing, then runs on to its first frame and stops there
			if (isFiring()) animation.play();
			else animation.reset();
			animation.advance(amount, spec.isAlwaysAnimate());
		}
		// The trigger must be selected again before the next advance to keep firing.
		triggered = false;
	}

	/** Charge up while triggered and on target, then the burst, then the cooldown. */
	protected void advanceFiring(boolean canAct, float amount) {
		// Burst in progress: shots fire while the timer is due. With a burst delay of 0.1 and a
		// timer at 0.1, a 0.25 frame gives -0.15, fires, gives -0.05, fires, gives 0.05 and stops,
		// so two shots fire.
		if (shotsLeftInBurst > 0) {
			burstTimer -= amount;
			while (shotsLeftInBurst > 0 && burstTimer <= 0 && canAct) {
				fireShot();
				shotsLeftInBurst--;
				burstTimer += spec.getBurstDelay();
			}
			// The cooldown starts when the burst finishes or when canAct drops. A drop cancels the
			// remaining shots.
			if (shotsLeftInBurst <= 0 || !canAct) {
				shotsLeftInBurst = 0;
				cooldownRemaining = spec.getChargedownTime();
			}
			// No charging happens while a burst runs.
			return;
		}
		// Every condition must hold on the same frame. Releasing the trigger, losing flux or ammo,
		// or swinging off target resets the charge.
		if (canAct && triggered && cooldownRemaining <= 0 && hasAmmoAndFlux() && isOnTarget()) {
			chargeProgress += amount;
			if (chargeProgress >= spec.getChargeupTime()) {
				chargeProgress = 0;
				// A burst size of 0 or less still fires one shot.
				shotsLeftInBurst = Math.max(1, spec.getBurstSize());
				burstTimer = 0;
				// A recursive call with 0 time and a timer at 0 fires the burst's first shot on
				// the same frame the charge completes.
				advanceFiring(canAct, 0);
			}
		} else {
			chargeProgress = 0;
		}
	}

	private boolean canShipFire() {
		return !ship.isHulk() && !ship.isPhased() && !ship.getFluxTracker().isOverloadedOrVenting();
	}

	private boolean hasAmmoAndFlux() {
		if (usesAmmo() && getAmmo() <= 0) return false;
		// A weapon with zero flux cost always passes this check.
		return ship.getFluxAvailable() >= getFluxCostToFire();
	}

	/** Within FIRE_TOLERANCE of the aim, or turned as far as the arc allows toward it. */
	private boolean isOnTarget() {
		if (aimPoint == null) return true;
		float toAim = Utils.getAngle(getLocation(), aimPoint);
		if (Utils.getAngleDiff(aimTracker.getAbsoluteFacing(), toAim) <= FIRE_TOLERANCE) return true;
		// When the aim is out of tolerance, for example past the arc's edge, the tracker's isAimed
		// decides.
		return aimTracker.isAimed();
	}

	/**
	 * One shot from the next barrel: flux and ammo are paid, the projectile is spawned along the
	 * barrel's angle plus the recoil spread, with muzzle flash, smoke and the fire sound.
	 */
	protected void fireShot() {
		// Flux is paid before ammo. If payment is refused, the shot ends with nothing spent and no
		// projectile.
		if (!ship.getFluxTracker().spendFlux(getFluxCostToFire())) return;
		if (usesAmmo() && !ammoTracker.tryConsume()) return;
		Vector2f loc = getFirePoint(barrelIndex);
		// The final angle is the turret's facing plus the barrel's fixed offset plus the current
		// recoil offset.
		float angle = getCurrAngle() + WeaponSpriteUtils.getFireAngleOffset(slot, spec, barrelIndex)
				+ recoilTracker.getRecoilOffset();
		if (barrels != null) barrels.fireBarrel(barrelIndex);
		// The index moves on only after this barrel's muzzle point has been taken.
		barrelIndex = WeaponSpriteUtils.getNextFireOffsetIndex(slot, spec, barrelIndex);
		recoilTracker.applyShotRecoil();
		firedThisFrame = true;
		// Only a WeaponSpec spawns a projectile, flash and smoke. Other specs still pay, recoil
		// and play the sound.
		if (spec instanceof WeaponSpec) {
			WeaponSpec ws = (WeaponSpec) spec;
			ProjectileSpawner.spawn(ship, this, ws.getProjectileSpec(), loc, angle, ship.getVelocity());
			ParticleEffects.spawnMuzzleFlash(ws.getMuzzleFlashSpec(), loc, angle, ship.getVelocity());
			ParticleEffects.spawnSmokeParticles(ws.getSmokeSpec(), loc, angle, ship.getVelocity());
		}
		playFireSound(loc);
	}

	protected void playFireSound(Vector2f loc) {
		if (spec.getFireSoundOne() != null && Global.getSoundPlayer() != null) {
			Global.getSoundPlayer().playSound(spec.getFireSoundOne(), 1f, 1f, loc, ship.getVelocity());
		}
	}

	/** Where the given barrel's muzzle is in the world. */
	protected Vector2f getFirePoint(int index) {
		Vector2f offset = WeaponSpriteUtils.getFireOffset(slot, spec, index);
		// With no fire offset, shots leave from the weapon's pivot.
		if (offset == null) return getLocation();
		return aimTracker.toWorldPoint(offset);
	}

	// ---- state ----

	public Vector2f getLocation() {
		return slot.computePosition(ship);
	}

	public float getCurrAngle() {
		return aimTracker.getAbsoluteFacing();
	}

	public float getCurrSpread() {
		return recoilTracker.getCurrentRecoil();
	}

	/** How far (degrees) a point lies outside the slot's arc; 0 or less is inside. */
	public float distanceFromArc(Vector2f target) {
		float angle = Utils.getAngle(getLocation(), target);
		float mid = slot.computeMidArcAngle(ship);
		// Half the arc is subtracted from the angle difference. With a 90-degree arc and a
		// difference of 60, the result is 15, meaning 15 degrees outside.
		return Utils.getAngleDiff(mid, angle) - slot.getArc() / 2f;
	}

	public boolean isFiring() {
		// Charging counts as firing, so the animation and AI see a weapon that is winding up.
		return firedThisFrame || shotsLeftInBurst > 0 || chargeProgress > 0;
	}

	public boolean isInBurst() {
		return shotsLeftInBurst > 0;
	}

	public float getChargeLevel() {
		// With no chargeup, the level is 1 only while a burst is running.
		if (spec.getChargeupTime() <= 0) return shotsLeftInBurst > 0 ? 1f : 0f;
		// Example: 0.3 seconds charged of a 0.5-second chargeup gives 0.6.
		return Math.min(1f, chargeProgress / spec.getChargeupTime());
	}

	public float getCooldownRemaining() {
		return Math.max(0, cooldownRemaining);
	}

	public float getCooldown() {
		return spec.getChargedownTime();
	}

	/** Sets the cooldown to the given fraction of the full one. */
	public void setRemainingCooldownTo(float fraction) {
		// Example: a fraction of 0.5 with a 2-second chargedown leaves 1 second.
		cooldownRemaining = getCooldown() * fraction;
	}

	public boolean isAlwaysFire() {
		return pd;
	}

	public void setPD(boolean boundToAuto) {
		pd = boundToAuto;
	}

	// ---- ammo and flux ----

	public boolean usesAmmo() {
		return ammoTracker.isLimited();
	}

	public int getAmmo() {
		return ammoTracker.getRemaining();
	}

	public void setAmmo(int ammo) {
		ammoTracker.setRemaining(ammo);
	}

	public int getMaxAmmo() {
		return ammoTracker.getCapacity();
	}

	public float getAmmoPerSecond() {
		return spec.getAmmoPerSecond();
	}

	public AmmoTracker getAmmoTracker() {
		return ammoTracker;
	}

	/** Back to full ammo; a spec without ammo gets an unlimited tracker. */
	public void resetAmmo() {
		if (spec.getMaxAmmo() > 0) {
			// Each reload step gives at least 1 round.
			ammoTracker = new AmmoTracker(spec.getMaxAmmo(), spec.getAmmoPerSecond(), Math.max(1f, spec.getReloadSize()));
		} else {
			// Without ammo in the spec, the tracker holds Integer.MAX_VALUE rounds and regains
			// none. usesAmmo depends on what the tracker's isLimited reports for it.
			ammoTracker = new AmmoTracker(Integer.MAX_VALUE, 0, 0);
		}
	}

	public float getFluxCostToFire() {
		return spec.getEnergyPerShot();
	}

	public boolean usesEnergy() {
		return getFluxCostToFire() > 0;
	}

	// ---- spec ----

	public BaseWeaponSpec getSpec() {
		return spec;
	}

	public String getId() {
		return spec.getWeaponId();
	}

	public String getDisplayName() {
		return spec.getDisplayName();
	}

	public WeaponType getType() {
		return spec.getType();
	}

	public WeaponSize getSize() {
		return spec.getSize();
	}

	public boolean hasAIHint(AIHints hint) {
		return spec.getAIHints().contains(hint);
	}

	public DerivedWeaponStatsAPI getDerivedStats() {
		return spec.getDerivedStats();
	}

	public float getRange() {
		return spec.getRange();
	}

	public float getDisplayArcRadius() {
		return spec.getDisplayArcRadius();
	}

	public float getTurnRate() {
		return spec.getTurnRate();
	}

	/** From the weapon's data, or else its projectile's. */
	public float getProjectileSpeed() {
		if (spec.getProjectileSpeed() > 0) return spec.getProjectileSpeed();
		BaseProjectileSpec proj = spec instanceof WeaponSpec ? ((WeaponSpec) spec).getProjectileSpec() : null;
		// Falls back to 0 when neither the spec nor a ProjectileSpec gives a speed.
		return proj instanceof ProjectileSpec ? ((ProjectileSpec) proj).getSpeed() : 0;
	}

	public CollisionClass getProjectileCollisionClass() {
		BaseProjectileSpec proj = spec instanceof WeaponSpec ? ((WeaponSpec) spec).getProjectileSpec() : null;
		if (proj instanceof ProjectileSpec) {
			ProjectileSpec ps = (ProjectileSpec) proj;
			// On a fighter, the projectile's fighter-specific collision class wins when it has
			// one.
			return ship.isFighter() && ps.getCollisionClassByFighter() != null ? ps.getCollisionClassByFighter() : ps.getCollisionClass();
		}
		// Any spec without a ProjectileSpec reports MISSILE_FF.
		return CollisionClass.MISSILE_FF;
	}

	public boolean isBeam() {
		return spec.isBeam();
	}

	public boolean isBurstBeam() {
		return false;
	}

	public boolean isPulse() {
		return false;
	}

	public boolean requiresFullCharge() {
		return spec instanceof WeaponSpec && ((WeaponSpec) spec).isRequiresFullCharge();
	}

	public DamageType getDamageType() {
		return spec.getDamageType();
	}

	/** The damage of one shot, with the ship's damage bonus for the weapon's type. */
	public DamageImpl getDamage() {
		DamageImpl damage = new DamageImpl(spec.getDamage(), isBeam(), spec.getDamageType(), ship.getMutableStats());
		damage.setFluxComponent(spec.getEmp());
		damage.setMultiplier(getDamageMult());
		return damage;
	}

	/** The ship's damage multiplier for this weapon's type. */
	public float getDamageMult() {
		MutableStat mult = null;
		// Weapon types other than these three get a multiplier of 1.
		switch (getType()) {
		case BALLISTIC: mult = ship.getStats().getBallisticWeaponDamageMult(); break;
		case ENERGY: mult = ship.getStats().getEnergyWeaponDamageMult(); break;
		case MISSILE: mult = ship.getStats().getMissileWeaponDamageMult(); break;
		default: break;
		}
		return mult == null ? 1f : mult.getModifiedValue();
	}

	public DamageTracker getDamageTracker() {
		return damageTracker;
	}

	public TurretAimTracker getAimTracker() {
		return aimTracker;
	}

	public Ship getShip() {
		return ship;
	}

	public void setShip(Ship ship) {
		this.ship = ship;
	}

	public WeaponSlot getSlot() {
		return slot;
	}

	public void cleanup() {
	}

	// ---- damage ----

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isDamageable() {
		return !slot.isHidden();
	}

	public void disable(boolean permanent) {
		disabled = true;
		// The or-assignment makes a permanent disable stick through later timed ones.
		permanentlyDisabled |= permanent;
		disabledTime = REPAIR_TIME;
		// Charge and burst are cancelled. The cooldown is left as it was.
		shotsLeftInBurst = 0;
		chargeProgress = 0;
	}

	// ---- drawing ----

	public void setGlowAmount(float glowFraction, Color glowColorOverride) {
		glowAmount = glowFraction;
		this.glowColorOverride = glowColorOverride;
	}

	public void beginSelectionFlash() {
		selectionFlash = SELECTION_FLASH_TIME;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setAdditiveBlend() {
		additiveBlend = true;
	}

	public void setNormalBlend() {
		additiveBlend = false;
	}

	/** Turrets are drawn over hardpoints, and larger weapons over smaller ones. */
	public float getRenderOrder() {
		// Example: a turret whose size ordinal is 2 gets 12, and the same weapon in a hardpoint
		// gets 2.
		return (slot.isTurret() ? 10 : 0) + getSize().ordinal();
	}

	private void ensureSprites() {
		// A hidden slot never gets sprites, so both render methods return before drawing.
		if (sprite != null || slot.isHidden()) return;
		sprite = WeaponSpriteUtils.createWeaponSprite(slot, spec);
		underSprite = WeaponSpriteUtils.createUnderSprite(slot, spec);
		if (spec.getNumFrames() > 1) {
			// the image holds the frames side by side; one frame is drawn at a time
			animation = new LoopingAnimation(spec.getNumFrames(), spec.getFrameRate());
			// Example: a 256-pixel texture holding 4 frames gives frameWidth 64, and the sprite is
			// narrowed to one frame.
			frameWidth = sprite.getTexture().getWidth() / (float) spec.getNumFrames();
			sprite.setTexWidth(frameWidth);
			sprite.setWidth(sprite.getWidth() / spec.getNumFrames());
			WeaponSpriteUtils.centerSprite(sprite, slot);
		}
		// The barrel recoil tracker is built only for a WeaponSpec that has a mode, a non-empty
		// gun sprite for this slot kind, and at least one fire offset.
		if (!(spec instanceof WeaponSpec) || ((WeaponSpec) spec).getMode() == null) return;
		String gun = slot.isTurret() ? ((WeaponSpec) spec).getTurretGunSpriteName() : ((WeaponSpec) spec).getHardpointGunSpriteName();
		if (gun != null && !gun.isEmpty() && WeaponSpriteUtils.getFireOffsetCount(slot, spec) > 0) {
			barrels = new MultiBarrelRecoilTracker(slot, (WeaponSpec) spec);
		}
	}

	public void renderUnder(float amount) {
		ensureSprites();
		if (underSprite == null) return;
		Vector2f loc = getLocation();
		// Uses the same offset of -90 degrees as the main sprite and barrels, so every layer lines
		// up with the aim.
		underSprite.setAngle(getCurrAngle() - 90f);
		underSprite.setColor(color);
		underSprite.renderAtCenter(loc.x, loc.y);
	}

	/** The weapon sprite turned to its aim, its recoiling barrels, and its glow while firing. */
	public void render(CombatEngineLayers layer, CombatViewport viewport, float amount) {
		ensureSprites();
		if (sprite == null) return;
		Vector2f loc = getLocation();
		// A phased ship's weapon is drawn at a quarter of the viewport's alpha.
		float alpha = viewport.getAlphaMult() * (ship.isPhased() ? 0.25f : 1f);
		if (additiveBlend) sprite.setAdditiveBlend();
		else sprite.setNormalBlend();
		Color c = disabled ? Color.gray : color;
		// The selection flash overrides the grey of a disabled weapon.
		if (selectionFlash > 0) c = Color.white;
		sprite.setAngle(getCurrAngle() - 90f);
		sprite.setColor(c);
		sprite.setAlphaMult(alpha);
		// Shifts the texture window to the current frame's column.
		if (animation != null) sprite.setTexX(animation.getFrame() * frameWidth);
		sprite.renderAtCenter(loc.x, loc.y);
		if (barrels != null) barrels.render(getCurrAngle() - 90f, loc, alpha);
		// Charging brightens the glow even when no glow amount has been set.
		float glow = Math.max(glowAmount, getChargeLevel());
		if (glow > 0 && spec.getGlowColor() != null) {
			Color g = glowColorOverride != null ? glowColorOverride : spec.getGlowColor();
			// The glow is a second, additive pass of the same sprite. The next render resets the
			// sprite's blend mode, and the line below restores the GL blend function.
			sprite.setAdditiveBlend();
			sprite.setColor(g);
			sprite.setAlphaMult(alpha * glow);
			sprite.renderAtCenter(loc.x, loc.y);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
}
