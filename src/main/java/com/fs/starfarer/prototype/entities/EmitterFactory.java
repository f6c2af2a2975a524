/*
 * Builds particle emitters for shield hits, armour hits, ship explosions and asteroid sparks. Each
 * public factory picks a colour, burst size, particle size, speed and duration, then hands them to
 * create. create returns an anonymous BaseParticleEmitter whose emit adds the particles to the
 * shared group.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * Makes the prototype's short-lived hit and explosion effects: each emitter puts a few particles
 * into the group every interval until its duration has passed.
 */
public class EmitterFactory {

	public static BaseParticleEmitter createShieldHit(Vector2f location, DynamicParticleGroup group) {
		// The location is copied, so the effect stays where the hit happened even if the caller's
		// vector moves on; the other factories do the same.
		return create(new Vector2f(location), group, new Color(100, 170, 255, 200), 2, 8f, 60f, 0.1f);
	}

	public static BaseParticleEmitter createArmorHit(Vector2f location, DynamicParticleGroup group) {
		return create(new Vector2f(location), group, new Color(255, 170, 60, 220), 2, 6f, 80f, 0.1f);
	}

	public static BaseParticleEmitter createExplosion(Ship ship, DynamicParticleGroup group) {
		// The largest effect here: 15 particles a burst, for half a second.
		return create(new Vector2f(ship.getLocation()), group, new Color(255, 200, 100, 255), 15, 20f, 120f, 0.5f);
	}

	/**
	 * The sparks of a shot striking an asteroid: count particles a burst, for a tenth of a second.
	 */
	public static BaseParticleEmitter createHitParticles(Vector2f location, DynamicParticleGroup group, int count) {
		return create(new Vector2f(location), group, new Color(255, 220, 160, 220), count, 5f, 100f, 0.1f);
	}

	/**
	 * Every 0.05 seconds for the duration, count particles of the color fly out from the
	 * location in random directions at up to the given speed, living 0.5 seconds.
	 */
	private static BaseParticleEmitter create(final Vector2f location, final DynamicParticleGroup group,
			final Color color, final int count, final float size, final float speed, float duration) {
		BaseParticleEmitter emitter = new BaseParticleEmitter() {
			@Override
			public void emit(float elapsed) {
				for (int i = 0; i < count; i++) {
					// Each particle's size lies between 0.5 and 1.5 times size. Its speed lies
					// below speed, in a uniformly random direction, so the burst spreads as a
					// disc.
					SmoothParticle particle = new SmoothParticle(color, size * (0.5f + (float) Math.random()));
					double angle = Math.random() * Math.PI * 2;
					float v = speed * (float) Math.random();
					particle.setPos(location.x, location.y);
					particle.setVel(v * (float) Math.cos(angle), v * (float) Math.sin(angle));
					// Particles live 0.5 seconds however short the emitter's duration, so sparks
					// from a 0.1-second hit outlast the emitter that made them.
					particle.setMaxAge(0.5f);
					group.add(particle);
				}
			}

			@Override
			public float getInterval() {
				return 0.05f;
			}
		};
		emitter.setDuration(duration);
		return emitter;
	}
}
