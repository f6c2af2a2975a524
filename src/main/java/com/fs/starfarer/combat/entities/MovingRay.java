/*
 * Both ends start at the muzzle. Each advance moves the head by the velocity, which is the muzzle
 * speed plus the firer's velocity, and puts the tail behind it along the reversed velocity, no
 * more than the spec's length away. The ray therefore grows to full length over its first stretch.
 * Distance is summed each step, and the ray removes itself past maxRange or on the first damage it
 * deals, after crediting the weapon and spawning light hit particles.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.ProximityFuseAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.weaponrender.ParticleEffects;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A short burst of beam that travels like a shot: a ray of the spec's length moving at its speed.
 * The collision checks treat it as a beam; it deals its damage once, to the first thing it
 * reaches, and is gone after that or past its range.
 */
public class MovingRay extends BeamEntityImpl implements ProximityFuseAI.FuseProjectile, LayeredRenderable<CombatEngineLayers, CombatViewport> {

	private Weapon weapon;
	private ProjectileSpec spec;
	private float maxRange;
	private float travelled = 0;
	private boolean didDamage = false;
	private boolean expired = false;
	private boolean fromMissile = false;
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);

	public MovingRay(Ship source, Weapon weapon, ProjectileSpec spec, Vector2f location, float angle, Vector2f shipVelocity) {
		this.weapon = weapon;
		this.spec = spec;
		setSource(source);
		setDamage(weapon != null ? weapon.getDamage() : spec.getDamage().clone());
		// Range and speed come from the weapon when there is one, else from the spec.
		maxRange = weapon != null ? weapon.getRange() : spec.getRange();
		CollisionClass cc = spec.getCollisionClass();
		// A fighter's ray uses the spec's fighter collision class when one is given; with no class
		// at all it falls back to RAY.
		if (source != null && source.isFighter() && spec.getCollisionClassByFighter() != null) cc = spec.getCollisionClassByFighter();
		setCollisionClass(cc != null ? cc : CollisionClass.RAY);
		Vector2f vel = Utils.getUnitVector(angle);
		vel.scale(weapon != null ? weapon.getProjectileSpeed() : spec.getSpeed());
		// The firer's velocity is added in place, so the ray carries the ship's motion.
		if (shipVelocity != null) Vector2f.add(vel, shipVelocity, vel);
		getVelocity().set(vel);
		getTo().set(location);
		getFrom().set(location);
	}

	/** Moves the ray on; its tail trails the head by the spec's length. */
	@Override
	public void advance(float amount) {
		if (expired) return;
		Vector2f to = getTo();
		to.x += getVelocity().x * amount;
		to.y += getVelocity().y * amount;
		// Distance along the path, ship motion included: a speed of 1000 over a 0.1 step adds 100.
		travelled += getVelocity().length() * amount;
		Vector2f back = Utils.getUnitVector(Utils.getAngle(getVelocity()) + 180f);
		// The tail never reaches behind the muzzle: with a spec length of 300, after travelling
		// 100 the tail is 100 behind the head, at the start point.
		float len = Math.min(spec.getLength(), travelled);
		getFrom().set(to.x + back.x * len, to.y + back.y * len);
		// Any AI set on the ray runs after the ray has moved this step.
		if (getAI() != null) getAI().advance(amount);
		// Past maxRange the ray removes itself, after the AI has already run this step.
		if (travelled > maxRange) expire();
	}

	private void expire() {
		// Guarded so that a hit and the range limit in the same step remove the ray only once.
		if (expired) return;
		expired = true;
		CombatEngine.getInstance().removeObject(this);
	}

	@Override
	public void notifyDealtDamage(Vector2f point, DamageResult damageResult, CollidableEntity hitEntity) {
		didDamage = true;
		if (weapon != null) weapon.getDamageTracker().addDamage(damageResult);
		ParticleEffects.addLightHitParticles(point, damageResult, getDamage().getDamage(), hitEntity, BallisticProjectile.getHitColor(spec),
				BallisticProjectile.HIT_GLOW_BRIGHTNESS, BallisticProjectile.HIT_GLOW_BRIGHTNESS);
		expire();
	}

	@Override
	public boolean isExpired() {
		return expired;
	}

	public DamageImpl getDamage(Object target, Object point) {
		// The same damage whatever the target or point.
		return getDamage();
	}

	@Override
	public WeaponAPI getWeapon() {
		return weapon;
	}

	public boolean didDamage() {
		return didDamage;
	}

	public boolean isFading() {
		// Fading and expired are the same state here.
		return expired;
	}

	public void setFromMissile(boolean fromMissile) {
		this.fromMissile = fromMissile;
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	/** A streak from tail to head, fringe colour fading into the core colour. */
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// Culled around the head with the spec's length plus a 50-unit margin.
		if (!viewport.isNearViewport(getTo(), spec.getLength() + 50f)) return;
		Color core = spec.getCoreColor() != null ? spec.getCoreColor() : Color.white;
		Color fringe = spec.getFringeColor() != null ? spec.getFringeColor() : core;
		float alpha = viewport.getAlphaMult();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		// At least one pixel wide, even for a spec width below 1.
		GL11.glLineWidth(Math.max(1f, spec.getWidth()));
		GL11.glBegin(GL11.GL_LINES);
		// The tail vertex gets zero alpha in the fringe colour and the head gets the view alpha in
		// the core colour, so the streak fades toward its tail.
		GL11.glColor4f(fringe.getRed() / 255f, fringe.getGreen() / 255f, fringe.getBlue() / 255f, 0);
		GL11.glVertex2f(getFrom().x, getFrom().y);
		GL11.glColor4f(core.getRed() / 255f, core.getGreen() / 255f, core.getBlue() / 255f, alpha);
		GL11.glVertex2f(getTo().x, getTo().y);
		GL11.glEnd();
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}
}
