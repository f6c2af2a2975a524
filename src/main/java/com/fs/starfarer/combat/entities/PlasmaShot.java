/*
 * Reuses BallisticProjectile's flight and its fields didDamage, weapon, damage and spec, and
 * changes only the hit. On a hit it credits the weapon's tracker, spawns heavy rather than light
 * hit particles, and lets isDestroyedByCollision pick the response.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.weaponrender.ParticleEffects;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.ProjectileSpec;

import org.lwjgl.util.vector.Vector2f;

/**
 * A bolt of plasma: flies like a ballistic shot but is not spent by what it hits itself; the
 * collision handler removes it when the hit destroys it. One that passes through missiles burns
 * through them and flies on.
 */
public class PlasmaShot extends BallisticProjectile {

	public PlasmaShot(Ship source, Weapon weapon, ProjectileSpec spec, Vector2f location, float angle, Vector2f shipVelocity) {
		super(source, weapon, spec, location, angle, shipVelocity);
	}

	@Override
	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target) {
		didDamage = true;
		if (weapon != null) weapon.getDamageTracker().addDamage(dealtDamage);
		ParticleEffects.addHeavyHitParticles(point, dealtDamage, damage.getDamage(), target, getHitColor(spec),
				HIT_GLOW_BRIGHTNESS, HIT_GLOW_BRIGHTNESS);
		// A ship hit gives EXPLODE; a missile hit, when the spec passes through missiles, gives
		// PASS_THROUGH and the shot flies on.
		return isDestroyedByCollision(target) ? HitResponse.EXPLODE : HitResponse.PASS_THROUGH;
	}

	@Override
	public boolean isDestroyedByCollision(CollidableEntity hit) {
		return !(hit instanceof Missile && spec.isPassThroughMissiles());
	}
}
