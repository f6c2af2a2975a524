/*
 * Spawns combat visual effects at a point. Muzzle-flash and smoke particles are built from effect
 * specs and added to the combat engine's shared smooth or smoke particle groups, and hit effects
 * are handed to the engine as a coloured flash plus a white one. Each particle gets a random size
 * and a random offset within an angular spread and a distance. Its velocity is that offset plus
 * the source velocity, so particles placed farther out also fly outward faster. The colour helpers
 * return shifted copies of a colour, rescaled so no channel exceeds 255.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.api.loading.MuzzleFlashSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.loading.specs.SmokeEffectSpec;
import com.fs.starfarer.renderers.fx.DetailedSmokeParticle;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ParticleEffects {
	
	public static void spawnMuzzleFlash(MuzzleFlashSpec spec, Vector2f loc, float angle, Vector2f vel) {
		// A null spec spawns nothing.
		if (spec == null) return;
		
		DynamicParticleGroup group = CombatEngine.getInstance().getSmoothParticles();
		
		Color color = spec.getParticleColor();
		float sizeMin = spec.getParticleSizeMin();
		float sizeRange = spec.getParticleSizeRange();
		float spread = spec.getSpread();
		float length = spec.getLength();
		for (int i = 0; i < spec.getParticleCount(); i++) {
			float size = sizeMin + sizeRange * (float)Math.random();
			SmoothParticle part = new SmoothParticle(color, size);
			part.setMaxAge(spec.getParticleDuration());
			
			// The angle is picked uniformly in a cone of spread degrees centred on angle, then
			// converted to radians; for angle 90 and spread 20 it falls between 80 and 100
			// degrees.
			float a = (float) (Math.random() * Math.toRadians(spread) + Math.toRadians(angle - spread / 2f));
			float len = (float) (Math.random() * length);
			
			float x = (float)Math.cos(a) * len;
			float y = (float)Math.sin(a) * len;
			part.setPos(loc.x + x, loc.y + y); 
			part.setVel(x + vel.x, y + vel.y);
			
			group.add(part);
		}
	}
	
	
	public static void spawnSmokeParticles(SmokeEffectSpec spec, Vector2f loc, float angle, Vector2f vel) {
		if (spec == null) return;
		
		DynamicParticleGroup group = CombatEngine.getInstance().getSmokeParticles();
		
		float sizeMin = spec.getParticleSizeMin();
		float sizeRange = spec.getParticleSizeRange();
		float particleDistanceRange = spec.getCloudRadius(); 
		float dissipationDistance = spec.getBlowbackLength();
		float blowbackDuration = spec.getBlowbackDuration();
		float duration = spec.getCloudDuration();
		float dissipationSpread = spec.getBlowbackSpread();
		Color color = spec.getParticleColor();
		
		// With a full 360-degree spread the cloud covers every direction, so the facing only
		// shifts where the random range starts.
		float cloudSpread = 360;
		
		// main cloud: rotating particles spread in all directions around the location
		for (int i = 0; i < spec.getCloudParticleCount(); i++) {
			float size = sizeMin + sizeRange * (float)Math.random();
			DetailedSmokeParticle part = new DetailedSmokeParticle(color, size, size * 1.25f);
			part.setAngle((float) Math.random() * 360f);
			// Spin rate is uniform in [-70, 70), so particles turn either way.
			part.setRotationSpeed((float) Math.random() * 140f - 70f);
			part.setMaxAge(duration);
			
			float a = (float) (Math.random() * Math.toRadians(cloudSpread) + Math.toRadians(angle - cloudSpread / 2f));
			float len = (float) (Math.random() * particleDistanceRange);
			
			float x = (float)Math.cos(a) * len;
			float y = (float)Math.sin(a) * len;
			part.setPos(loc.x + x, loc.y + y); 
			part.setVel(x + vel.x, y + vel.y);
			// A random ramp-up period in [0, 0.5) staggers the particles rather than showing them
			// all at once.
			part.setRampUpPeriod(0.5f * (float) Math.random());
			group.add(part);
		}
		
		
		// a second set of particles thrown out opposite the facing
		float baseSpread = 5f;
		for (int i = 0; i < spec.getBlowbackParticleCount(); i++) {
			float size = sizeMin + sizeRange * (float)Math.random();
			DetailedSmokeParticle part = new DetailedSmokeParticle(color, size, size * 1.25f);
			part.setMaxAge(blowbackDuration);
			
			// The cone starts 2.5 degrees before angle and spans the blowback spread, so it is
			// centred only when that spread is 5; for angle 0 and spread 20 it covers -2.5 to 17.5
			// degrees.
			float a = (float) (Math.random() * Math.toRadians(dissipationSpread) + Math.toRadians(angle - baseSpread / 2f));
			float len = (float) (Math.random() * dissipationDistance);
			
			// Negating the offset turns it by 180 degrees, so blowback lands behind the facing,
			// and the velocity below inherits the same flip.
			float x = -(float)Math.cos(a) * len;
			float y = -(float)Math.sin(a) * len;
			part.setPos(loc.x + x, loc.y + y); 
			part.setVel(x + vel.x, y + vel.y);
			part.setRampUpPeriod(0.5f * (float) Math.random());
			group.add(part);
		}
	}
	
	
	public static void addHitParticles(Vector2f loc, DamageResult result, float damage, 
			CollidableEntity target, Color color, float hitGlowSize, float flashDuration, float whiteGlowSize) {
		
		Vector2f targetVel = new Vector2f();
		// Only a Ship target lends its velocity, so the flashes drift with a hit ship; any other
		// target, or null, leaves the velocity at zero.
		if (target instanceof Ship) {
			targetVel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		// The coloured flash gets twice the damage as its third argument and the white flash gets
		// half; the heavy variant uses three times for the coloured flash.
		engine.addHitParticle(loc, targetVel, damage * 2f, flashDuration, hitGlowSize, color);
		engine.addHitParticle(loc, targetVel, damage * 0.5f, whiteGlowSize, hitGlowSize, Color.white);
	}
	
	
	public static void addLightHitParticles(Vector2f loc, DamageResult result, float damage, 
			CollidableEntity target, Color color, float hitGlowSize, float flashDuration) {
		
		Vector2f targetVel = new Vector2f();
		if (target instanceof Ship) {
			targetVel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		engine.addHitParticle(loc, targetVel, damage * 2f, hitGlowSize, color);
		engine.addHitParticle(loc, targetVel, damage * 0.5f, flashDuration, Color.white);
	}
	
	
	public static void addHeavyHitParticles(Vector2f loc, DamageResult result,
			float damage, CollidableEntity target, Color color, float hitGlowSize, float flashDuration) {
		
		Vector2f targetVel = new Vector2f();
		if (target instanceof Ship) {
			targetVel.set(target.getVelocity());
		}
		CombatEngine engine = CombatEngine.getInstance();
		engine.addHitParticle(loc, targetVel, damage * 3f, hitGlowSize, color);
		engine.addHitParticle(loc, targetVel, damage * 0.5f, flashDuration, Color.white);
	}
	
	
	
	/**
	 * Adds 100 to red and green. If any channel then exceeds 255, all three are scaled by 255 over
	 * the largest, which keeps their ratios. For example, (200, 100, 50) becomes (300, 200, 50),
	 * the factor is 0.85, and the result is (255, 170, 42). Alpha is kept.
	 */
	private Color brightenColor(Color incoming) {
		float r = (float) incoming.getRed();
		float g = (float) incoming.getGreen();
		float b = (float) incoming.getBlue();
		
		float boost = 100;
		
		r += boost;
		g += boost;
		
		if (r > 255 | g > 255 | b > 255) {
			float high = r > g ? r : g;
			high = b > high ? b : high;
			
			r *= 255f / high;
			g *= 255f / high;
			b *= 255f / high;
		}
		
		return new Color((int)r, (int)g, (int)b, incoming.getAlpha());
	}
	
	
	/**
	 * Uses the same rescaling as brightenColor but adds 100 to red and 40 to green; (200, 240, 0)
	 * sums to (300, 280, 0) and gives (255, 238, 0).
	 */
	private Color warmColor(Color incoming) {
		float r = (float) incoming.getRed();
		float g = (float) incoming.getGreen();
		float b = (float) incoming.getBlue();
		
		float rBoost = 100;
		
		r += rBoost;
		g += 40;
		
		if (r > 255 | g > 255 | b > 255) {
			float high = r > g ? r : g;
			high = b > high ? b : high;
			
			r *= 255f / high;
			g *= 255f / high;
			b *= 255f / high;
		}
		
		return new Color((int)r, (int)g, (int)b, incoming.getAlpha());
	}
	
	
	/**
	 * Adds 150 to blue only, then rescales; for (100, 100, 200) blue reaches 350 and the result is
	 * roughly (72, 72, 255).
	 */
	private Color coolColor(Color incoming) {
		float r = (float) incoming.getRed();
		float g = (float) incoming.getGreen();
		float b = (float) incoming.getBlue();
		
		b += 150;
		
		if (r > 255 | g > 255 | b > 255) {
			float high = r > g ? r : g;
			high = b > high ? b : high;
			
			r *= 255f / high;
			g *= 255f / high;
			b *= 255f / high;
		}
		
		return new Color((int)r, (int)g, (int)b, incoming.getAlpha());
	}
}
