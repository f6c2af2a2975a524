/*
 * Owns a list of BaseParticle that advance ages and prunes and render draws inside a translated
 * matrix. The group's own elapsed time and duration come from BaseAnimation, so an
 * AnimationManager can drop the group once a set duration has passed.
 */
package com.fs.graphics.particle;

import com.fs.graphics.anim.BaseAnimation;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * A set of particles that age as it is advanced; expired ones are dropped. With a limit, adding
 * to a full group drops the oldest particle first.
 */
public class DynamicParticleGroup extends BaseAnimation {

	private List<BaseParticle> particles = new ArrayList<BaseParticle>();
	/**
	 * -1 means no limit.
	 */
	private int maxParticles = -1;

	public DynamicParticleGroup() {
	}

	public DynamicParticleGroup(int maxParticles) {
		this.maxParticles = maxParticles;
	}

	public void add(BaseParticle particle) {
		if (maxParticles >= 0 && particles.size() >= maxParticles && !particles.isEmpty()) {
			// Index 0 holds the earliest particle added, so with a limit of 3 and three particles,
			// that first one makes way.
			particles.remove(0);
		}
		particles.add(particle);
	}

	/**
	 * The group's own list: changes to it change the group.
	 */
	public List<BaseParticle> getParticles() {
		return particles;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// Walking backward means remove(i) shifts only elements already visited.
		for (int i = particles.size() - 1; i >= 0; i--) {
			BaseParticle particle = particles.get(i);
			particle.advance(amount);
			if (particle.isExpired()) particles.remove(i);
		}
	}

	/**
	 * Draws the particles shifted by (x, y), alpha-blended.
	 */
	public void render(float x, float y) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		for (BaseParticle particle : particles) {
			particle.render();
		}
		// The blend state set here stays in place after the pop, since glPopMatrix restores only
		// the matrix.
		GL11.glPopMatrix();
	}
}
