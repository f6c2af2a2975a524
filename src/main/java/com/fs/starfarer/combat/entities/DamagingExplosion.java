/*
 * Is live for exactly one step: the first advance only marks it as advanced, and the second
 * reports it expired. Each target touched in that time asks getDamage. That damage scales linearly
 * from the spec's maximum at the centre to its minimum at the radius, and anything already in
 * damagedAlready gets zero. Dealt damage is credited to the weapon's tracker, and every hit passes
 * through, so one blast can strike many targets. It takes no damage and draws nothing itself.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * A blast: for one frame it hits everything within its radius once, with the spec's full damage
 * at the centre falling to its minimum at the edge, then it is gone.
 */
public class DamagingExplosion extends BaseEntity implements CollidingEntity {

	private Ship source;
	private Weapon weapon;
	private DamagingExplosionSpec spec;
	private float extraDamageMult = 1f;
	/**
	 * Targets that already took their share, plus any excluded up front by removeDamagedAlready.
	 */
	private Set<Object> damagedAlready = new HashSet<Object>();
	private boolean expired = false;
	private boolean advanced = false;

	public DamagingExplosion(Ship source, Weapon weapon, DamagingExplosionSpec spec, Vector2f location) {
		this.source = source;
		this.weapon = weapon;
		this.spec = spec;
		getLocation().set(location);
		// The collision radius is the blast radius, so anything within it can be touched.
		setCollisionRadius(spec.getRadius());
		setCollisionClass(CollisionClass.MISSILE_FF);
		if (source != null) setOwner(source.getOwner());
		setWasRemoved(false);
		CombatEngine engine = CombatEngine.getInstance();
		// The flash is spawned only near the view; a missing engine or viewport skips it.
		if (engine != null && engine.getViewport() != null && engine.getViewport().isNearViewport(location, spec.getRadius())) {
			engine.addHitParticle(location, new Vector2f(), spec.getRadius() * 2f, 1f, 0.5f, new Color(255, 170, 60, 255));
		}
	}

	public void init() {
	}

	/** The blast lasts through one round of collision checks. */
	public void advance(float amount) {
		if (advanced) expired = true;
		advanced = true;
	}

	/** Full damage at the centre, the minimum at the edge, once per target. */
	public DamageImpl getDamage(Vector2f point, CollidableEntity target) {
		// A null point counts as the centre and gets the full maximum.
		float dist = point == null ? 0 : Utils.getDistance(getLocation(), point);
		// Distance as a share of the radius, capped at 1, with the divisor held at 1 or more. With
		// radius 100, max 500 and min 100, a hit 50 from the centre gives f 0.5 and amount 500 +
		// (100 - 500) * 0.5 = 300.
		float f = Math.min(1f, dist / Math.max(1f, spec.getRadius()));
		float amount = spec.getMaxDamage() + (spec.getMinDamage() - spec.getMaxDamage()) * f;
		// Set.add is false for a repeat, so the first hit records the target and every later hit
		// on it deals zero.
		if (target != null && !damagedAlready.add(target)) amount = 0;
		DamageImpl damage = new DamageImpl(amount, false, spec.getDamageType());
		// The extra multiplier rides on the damage object; it is 1 unless setExtraDamageMult
		// changed it.
		damage.setMultiplier(extraDamageMult);
		return damage;
	}

	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target) {
		if (weapon != null) weapon.getDamageTracker().addDamage(dealtDamage);
		// Passing through lets the blast go on to the other targets in its radius.
		return HitResponse.PASS_THROUGH;
	}

	public boolean isDestroyedByCollision(CollidableEntity hit) {
		return false;
	}

	/** Keeps the blast off this entity (such as the ship that fired it). */
	public void removeDamagedAlready(Object entity) {
		damagedAlready.add(entity);
	}

	public float getExtraDamageMult() {
		return extraDamageMult;
	}

	public void setExtraDamageMult(float extraDamageMult) {
		this.extraDamageMult = extraDamageMult;
	}

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		return new DamageResult();
	}

	public boolean isExpired() {
		return expired;
	}

	public void cleanup() {
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return EnumSet.noneOf(CombatEngineLayers.class);
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
	}

	public Ship getSource() {
		return source;
	}

	public WeaponAPI getWeapon() {
		return weapon;
	}

	public boolean isFromMissile() {
		return true;
	}
}
