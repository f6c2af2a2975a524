/*
 * Passes every argument unchanged to ProjectileSpawner.spawn and returns its result, adding no
 * behaviour of its own.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;

import org.lwjgl.util.vector.Vector2f;

/**
 * Makes the entity for a spec and adds it to the combat engine, as ProjectileSpawner does.
 */
public class EntitySpawner {
	
	public static Object spawn(Ship source, Weapon weapon, Object spec, Vector2f location, float angle, Vector2f velocity) {
		return ProjectileSpawner.spawn(source, weapon, spec, location, angle, velocity);
	}
}
