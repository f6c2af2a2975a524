/*
 * Each frame, advance moves the shot by its velocity and adds the distance to travelled. Once
 * travelled passes the range, it drops the collision class to NONE and runs the fade timer until
 * the shot expires. The collision code reaches it through the damage getters and
 * notifyDealtDamage, which spends it. Point defence reaches it through applyDamage. render draws a
 * stretched trail behind it.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.ProximityFuseAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.weaponrender.ParticleEffects;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.TrailRenderer;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * A shot that flies straight at its speed (plus the firing ship's velocity) until it hits
 * something or has flown its weapon's range, then fades out. It is spent on its first hit.
 */
public class BallisticProjectile extends BaseEntity implements CollidingEntity, ProximityFuseAI.FuseProjectile {

	/** A hit glows in the shot's colour, sized by its damage, this long and this bright. */
	public static final float HIT_GLOW_DURATION = 0.25f;
	public static final float HIT_GLOW_BRIGHTNESS = 1f;

	protected Ship source;
	protected Weapon weapon;
	protected ProjectileSpec spec;
	protected DamageImpl damage;
	private float maxRange;
	private float travelled = 0;
	private float fadeElapsed = 0;
	private boolean fading = false;
	protected boolean didDamage = false;
	protected boolean expired = false;
	private boolean fromMissile = false;
	private TrailRenderer.ProjectileTrail trail;
	/**
	 * Drawn only in the layer above ships.
	 */
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);

	public BallisticProjectile(Ship source, Weapon weapon, ProjectileSpec spec, Vector2f location, float angle, Vector2f shipVelocity) {
		this.source = source;
		this.weapon = weapon;
		this.spec = spec;
		getLocation().set(location);
		setFacing(angle);
		Vector2f vel = Utils.getUnitVector(angle);
		// When a weapon is given, its speed, damage and range win over the spec's.
		vel.scale(weapon != null ? weapon.getProjectileSpeed() : spec.getSpeed());
		// Example: a speed of 800 east, fired from a ship moving 100 north, gives (800, 100).
		if (shipVelocity != null) Vector2f.add(vel, shipVelocity, vel);
		getVelocity().set(vel);
		// Without a weapon, the spec's damage is cloned, so setMissile and later changes stay off
		// the spec.
		damage = weapon != null ? weapon.getDamage() : spec.getDamage().clone();
		damage.setMissile(false);
		maxRange = weapon != null ? weapon.getRange() : spec.getRange();
		CollisionClass cc = spec.getCollisionClass();
		// A fighter's shot takes the spec's fighter class when there is one; a shot with no class
		// at all is PROJECTILE_FF.
		if (source != null && source.isFighter() && spec.getCollisionClassByFighter() != null) cc = spec.getCollisionClassByFighter();
		setCollisionClass(cc != null ? cc : CollisionClass.PROJECTILE_FF);
		// Example: length 20 and width 4 give radius 10.
		setCollisionRadius(Math.max(spec.getLength() / 2f, spec.getWidth()));
		if (source != null) setOwner(source.getOwner());
		setWasRemoved(false);
	}

	public void init() {
	}

	/** Flies on; past its range it fades for the spec's fade time and is gone. */
	public void advance(float amount) {
		float step = getVelocity().length() * amount;
		getLocation().x += getVelocity().x * amount;
		getLocation().y += getVelocity().y * amount;
		travelled += step;
		if (getAI() != null) getAI().advance(amount);
		// The scroll speed is per unit of length, with length held to at least 1.
		if (trail != null) trail.advance(amount, spec.getTextureScrollSpeed() / Math.max(1f, spec.getLength()));
		if (travelled > maxRange) {
			fading = true;
			// With class NONE, CollisionChecker leaves the shot out, so a fading shot hits
			// nothing.
			setCollisionClass(CollisionClass.NONE);
		}
		if (fading) {
			fadeElapsed += amount;
			// A fade time of 0 expires the shot in the same frame it passes its range.
			if (fadeElapsed >= spec.getFadeTime()) expired = true;
		}
	}

	public DamageImpl getDamage(Vector2f point, CollidableEntity target) {
		// Every hit gets the same damage object.
		return damage;
	}

	public DamageImpl getDamage(Object target, Object point) {
		return damage;
	}

	/** The hit is recorded with the weapon; the shot is spent. */
	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target) {
		didDamage = true;
		if (weapon != null) weapon.getDamageTracker().addDamage(dealtDamage);
		// by place, the glow's duration, then its brightness and the white core's
		ParticleEffects.addHitParticles(point, dealtDamage, damage.getDamage(), target, getHitColor(spec),
				HIT_GLOW_DURATION, HIT_GLOW_BRIGHTNESS, HIT_GLOW_BRIGHTNESS);
		// Expired here, so CollisionChecker skips the shot for any later pair this frame.
		expired = true;
		return HitResponse.EXPLODE;
	}

	/** The shot's fringe colour, or white for a shot without one. */
	public static Color getHitColor(ProjectileSpec spec) {
		return spec.getFringeColor() != null ? spec.getFringeColor() : Color.white;
	}

	public boolean isDestroyedByCollision(CollidableEntity hit) {
		return true;
	}

	/** Point defence can shoot down a shot that has hitpoints. */
	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		// A shot without hitpoints can't be shot down; it returns an empty result.
		if (getMaxHitpoints() <= 0) return new DamageResult();
		// Example: 50 hitpoints against 80 damage deals 50 and expires the shot.
		float dealt = Math.min(getHitpoints(), damage.computeDamageDealt(amount));
		setHitpoints(getHitpoints() - dealt);
		if (getHitpoints() <= 0) expired = true;
		return new DamageResult(damage.getType(), dealt, 0, 0, 0);
	}

	/** Sets the hitpoints and makes that the maximum. */
	@Override
	public void setHitpoints(float hitpoints) {
		// Only raises the maximum; setting a lower value later leaves the maximum where it was.
		if (hitpoints > getMaxHitpoints()) setMaxHitpoints(hitpoints);
		super.setHitpoints(hitpoints);
	}

	public boolean isExpired() {
		return expired;
	}

	public void cleanup() {
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	/** A trail of the spec's length and width behind the shot, fringe to core colour, with its sprite. */
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (!viewport.isNearViewport(getLocation(), spec.getLength() + 50f)) return;
		// Made on the first draw.
		if (trail == null) trail = new TrailRenderer.ProjectileTrail(spec.getBulletSprite());
		// Fades linearly over the fade time; the 0.01 floor avoids dividing by zero.
		float alpha = viewport.getAlphaMult() * (fading ? Math.max(0, 1f - fadeElapsed / Math.max(0.01f, spec.getFadeTime())) : 1f);
		Vector2f dir = Utils.getUnitVector(getFacing());
		// Example: after 5 units of flight, a 30-long shot draws a 5-long trail, so no tail shows
		// behind the muzzle.
		float len = Math.min(spec.getLength(), travelled);
		Vector2f tail = new Vector2f(getLocation().x - dir.x * len, getLocation().y - dir.y * len);
		Color core = spec.getCoreColor() != null ? spec.getCoreColor() : Color.white;
		Color fringe = spec.getFringeColor() != null ? spec.getFringeColor() : core;
		TrailRenderer.drawTrail(trail, getLocation(), fringe, core, tail, getLocation(), spec.getWidth(), alpha);
	}

	public Ship getSource() {
		return source;
	}

	public Ship getSourceShip() {
		return source;
	}

	public WeaponAPI getWeapon() {
		return weapon;
	}

	public boolean isFromMissile() {
		return fromMissile;
	}

	public void setFromMissile(boolean fromMissile) {
		this.fromMissile = fromMissile;
	}

	public boolean isFading() {
		return fading;
	}

	public boolean didDamage() {
		return didDamage;
	}
}
