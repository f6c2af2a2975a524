/*
 * Chooses the combat entity class from the runtime type of spec and builds it at the given
 * location and angle, carrying the firing ship's velocity. It then registers the entity with the
 * combat engine and returns it as Object for the caller to cast. Every branch ends in the same
 * addObject call, so nothing is returned that the engine does not hold.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.ProjectileSpawnType;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.DamagingExplosion;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.MovingRay;
import com.fs.starfarer.combat.entities.PlasmaShot;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;

import org.lwjgl.util.vector.Vector2f;

/**
 * Makes what a spec fires: a missile, a projectile of the spec's spawn type, or an explosion. The
 * entity joins the combat engine. weapon may be null (a ship system or a missile's submunitions).
 */
public class ProjectileSpawner {
	
	public static Object spawn(Ship source, Weapon weapon, Object spec, Vector2f location, float angle, Vector2f shipVelocity) {
		Object entity;
		if (spec instanceof MissileSpec) {
			entity = new Missile(source, weapon, (MissileSpec) spec, location, angle, shipVelocity);
		} else if (spec instanceof ProjectileSpec) {
			ProjectileSpec proj = (ProjectileSpec) spec;
			// Within a ProjectileSpec the spawn type picks the entity: PLASMA gives a PlasmaShot
			// and BALLISTIC_AS_BEAM a MovingRay. Any other type, null included, gives a
			// BallisticProjectile.
			if (proj.getSpawnType() == ProjectileSpawnType.PLASMA) {
				entity = new PlasmaShot(source, weapon, proj, location, angle, shipVelocity);
			} else if (proj.getSpawnType() == ProjectileSpawnType.BALLISTIC_AS_BEAM) {
				entity = new MovingRay(source, weapon, proj, location, angle, shipVelocity);
			} else {
				entity = new BallisticProjectile(source, weapon, proj, location, angle, shipVelocity);
			}
		} else if (spec instanceof DamagingExplosionSpec) {
			// An explosion takes no angle or ship velocity.
			entity = new DamagingExplosion(source, weapon, (DamagingExplosionSpec) spec, location);
		} else {
			// A null spec fails here too, since null is not an instance of any type, and nothing
			// reaches the engine.
			throw new IllegalArgumentException("Nothing to spawn for [" + spec + "]");
		}
		CombatEngine.getInstance().addObject(entity);
		return entity;
	}
}
