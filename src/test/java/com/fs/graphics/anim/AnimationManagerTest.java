/*
 * Checks that AnimationManager advances each added animation by the given time and holds progress
 * at 1 once it is done. It also checks that an emitter and a particle group run side by side: the
 * emitter fires once per interval into the group, and the group drops particles past their age.
 */
package com.fs.graphics.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;

import org.junit.Test;

public class AnimationManagerTest {

	@Test
	public void advancesAnimationsAndDropsThoseThatAreDone() {
		AnimationManager manager = new AnimationManager();
		BaseAnimation fade = new BaseAnimation();
		fade.setDuration(1f);
		manager.addAnimation(fade);
		manager.advanceAll(0.25f);
		// Progress is elapsed time over duration: 0.25 of 1 second.
		assertEquals(0.25f, fade.getProgress(), 1e-6);
		manager.advanceAll(1f);
		assertTrue(fade.isDone());
		manager.advanceAll(1f);
		// A step past the end changes nothing, and progress stays at 1.
		assertEquals(1f, fade.getProgress(), 1e-6);
	}

	@Test
	public void anEmitterEmitsEachIntervalIntoAGroupThatDropsExpiredParticles() {
		final DynamicParticleGroup group = new DynamicParticleGroup();
		BaseParticleEmitter emitter = new BaseParticleEmitter() {
			public void emit(float elapsed) {
				BaseParticle particle = new BaseParticle();
				particle.setMaxAge(0.3f);
				group.add(particle);
			}
			public float getInterval() {
				return 0.1f;
			}
		};
		emitter.setDuration(0.3f);
		AnimationManager manager = new AnimationManager();
		manager.addAnimation(emitter);
		manager.addAnimation(group);
		manager.advanceAll(0.25f);
		// 0.25 seconds at a 0.1 interval gives two emissions, at 0.1 and 0.2.
		assertEquals(2, group.getParticles().size());
		manager.advanceAll(0.1f);
		// By 0.35 seconds the emitter's 0.3-second duration has passed, while the group, still
		// holding a particle, is not done.
		assertTrue(emitter.isDone());
		assertFalse(group.isDone());
		// the first two aged out; the one emitted in this step is new
		assertEquals(1, group.getParticles().size());
	}
}
