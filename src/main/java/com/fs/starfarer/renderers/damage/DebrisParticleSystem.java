/*
 * spawnDebris adds chunks with random direction, speed, spin, size and lifetime. advance ages and
 * moves them, and drops each chunk once its age reaches its life. render draws each as a small
 * turned triangle whose alpha falls in a straight line to zero. advance removes chunks through its
 * iterator, which lets it drop entries while walking the same list.
 */
package com.fs.starfarer.renderers.damage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * Chunks of wreckage thrown off by destroyed objects: they drift with the wreck's velocity plus a
 * random push, spin, and fade out over their life. Drawn in world coordinates.
 */
public class DebrisParticleSystem {

	/**
	 * Base sizes in world units. Each chunk is scaled to between 75% and 125% of its base.
	 */
	public static enum DebrisSize {
		SMALL(3f),
		MEDIUM(6f),
		LARGE(10f);

		private final float size;

		private DebrisSize(float size) {
			this.size = size;
		}

		public float getSize() {
			return size;
		}
	}

	public static final float MIN_LIFE = 1f, MAX_LIFE = 3f;
	public static final Color COLOR = new Color(110, 105, 100);

	/**
	 * One chunk: position, velocity per second, angle and spin in degrees, size, and age and life
	 * in seconds.
	 */
	static class Debris {
		float x, y, vx, vy, angle, spin, size, age, life;
	}

	private List<Debris> debris = new ArrayList<Debris>();

	/**
	 * Throws count chunks from loc, each in a random direction within arc degrees around facing,
	 * at a random speed between minSpeed and maxSpeed on top of vel, spinning at up to maxSpin
	 * degrees a second either way.
	 */
	public void spawnDebris(Vector2f loc, Vector2f vel, DebrisSize size, int count, float facing, float arc,
			float minSpeed, float maxSpeed, float maxSpin) {
		for (int i = 0; i < count; i++) {
			Debris d = new Debris();
			// The offset runs from -arc/2 to +arc/2. Facing 90 with arc 60 spreads the chunks
			// between 60 and 120 degrees, and an arc of 360 throws them all round.
			double dir = Math.toRadians(facing + arc * ((float) Math.random() - 0.5f));
			float speed = minSpeed + (maxSpeed - minSpeed) * (float) Math.random();
			d.x = loc.x;
			d.y = loc.y;
			// A null vel is treated as a wreck at rest.
			d.vx = (vel != null ? vel.x : 0) + (float) Math.cos(dir) * speed;
			d.vy = (vel != null ? vel.y : 0) + (float) Math.sin(dir) * speed;
			d.angle = 360f * (float) Math.random();
			d.spin = maxSpin * ((float) Math.random() * 2f - 1f);
			d.size = size.getSize() * (0.75f + 0.5f * (float) Math.random());
			// Life runs from 1 to 3 seconds.
			d.life = MIN_LIFE + (MAX_LIFE - MIN_LIFE) * (float) Math.random();
			debris.add(d);
		}
	}

	public void advance(float amount) {
		for (Iterator<Debris> iter = debris.iterator(); iter.hasNext();) {
			Debris d = iter.next();
			d.age += amount;
			// Expiry is checked before the move, so a chunk that reaches its life is not moved
			// again. Every chunk render sees has age below life, so its alpha stays above 0.
			if (d.age >= d.life) {
				iter.remove();
				continue;
			}
			d.x += d.vx * amount;
			d.y += d.vy * amount;
			d.angle += d.spin * amount;
		}
	}

	public void render() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		for (Debris d : debris) {
			float alpha = 1f - d.age / d.life;
			GL11.glPushMatrix();
			GL11.glTranslatef(d.x, d.y, 0);
			GL11.glRotatef(d.angle, 0, 0, 1);
			// Halfway through a 2-second life, alpha is 1 - 1/2 = 0.5, which sends 127 after the
			// byte cast.
			GL11.glColor4ub((byte) COLOR.getRed(), (byte) COLOR.getGreen(), (byte) COLOR.getBlue(), (byte) (255 * alpha));
			float s = d.size / 2f;
			GL11.glBegin(GL11.GL_TRIANGLES);
			// The three points form an uneven triangle within size/2 of the chunk's origin, so it
			// does not look regular as it spins.
			GL11.glVertex2f(-s, -s * 0.6f);
			GL11.glVertex2f(s, -s * 0.3f);
			GL11.glVertex2f(-s * 0.2f, s);
			GL11.glEnd();
			GL11.glPopMatrix();
		}
	}
}
