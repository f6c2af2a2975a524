/*
 * Plays the visual and sound effects of hits and collisions: a particle flash that grows with
 * damage, and a sound whose volume rises with it. A hit counts as a shield hit whenever it dealt
 * any shield damage.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * The flash and sound of hits and collisions, sized by the damage: blue on shields, orange on
 * armour and hull.
 */
public class ImpactEffects {

	public static final Color SHIELD_HIT_COLOR = new Color(100, 170, 255, 255);
	public static final Color HULL_HIT_COLOR = new Color(255, 170, 60, 255);
	public static final String SHIELD_HIT_SOUND = "hit_shield";
	public static final String HULL_HIT_SOUND = "hit_hull";
	public static final String COLLISION_SOUND = "collision";

	/** A projectile's hit: a flash and the hit sound. */
	public static void spawnImpact(DamageResult result, Vector2f point, Vector2f velocity) {
		playHitEffects(result, point, velocity);
	}

	/** A flash at the point, moving with the target, and the sound of a shield or hull hit. */
	public static void playHitEffects(DamageResult result, Vector2f point, Vector2f velocity) {
		if (result == null) return;
		// Any shield damage at all makes it a shield hit, and the flash is then sized by shield
		// damage alone.
		boolean shield = result.getShieldDamage() > 0;
		float damage = shield ? result.getShieldDamage() : result.getArmorDamage() + result.getHullDamage();
		flash(point, velocity, damage, shield ? SHIELD_HIT_COLOR : HULL_HIT_COLOR);
		playSound(shield ? SHIELD_HIT_SOUND : HULL_HIT_SOUND, damage, point, velocity);
	}

	/** Two bodies hitting each other with the given strength; the crash sounds as the bigger ship's. */
	public static void playCollisionEffects(float strength, Vector2f point, Object one, Object two, boolean shieldHit) {
		if (strength <= 0) return;
		flash(point, new Vector2f(), strength, shieldHit ? SHIELD_HIT_COLOR : HULL_HIT_COLOR);
		ShipAPI.HullSize size = null;
		for (Object o : new Object[] {one, two}) {
			// Picks the larger hull size by ordinal; it stays null when neither body is a Ship.
			if (o instanceof Ship && (size == null || ((Ship) o).getHullSize().ordinal() > size.ordinal())) size = ((Ship) o).getHullSize();
		}
		EffectSpawner.playSound(COLLISION_SOUND, size, 1f, getVolume(strength), point, new Vector2f());
	}

	private static void flash(Vector2f point, Vector2f velocity, float damage, Color color) {
		CombatEngine engine = CombatEngine.getInstance();
		// The flash is skipped when it is more than 200 units outside the viewport.
		if (engine == null || engine.getViewport() == null || !engine.getViewport().isNearViewport(point, 200f)) return;
		// A hit of 100 gives a flash of 10 + 10 × 3 = 40.
		float size = 10f + (float) Math.sqrt(Math.max(0, damage)) * 3f;
		engine.addHitParticle(point, velocity, size, 1f, 0.25f, color);
	}

	private static void playSound(String id, float damage, Vector2f point, Vector2f velocity) {
		// Without a sound player, only the flash happens.
		if (Global.getSoundPlayer() == null) return;
		Global.getSoundPlayer().playSound(id, 1f, getVolume(damage), point, velocity);
	}

	/** Louder for bigger hits, up to full volume at 100 damage. */
	private static float getVolume(float damage) {
		// Zero damage plays at 0.25 volume, and the volume reaches 1 at 75 damage.
		return Math.min(1f, 0.25f + damage / 100f);
	}
}
