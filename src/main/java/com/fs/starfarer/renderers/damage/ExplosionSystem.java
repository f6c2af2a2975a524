/*
 * Records an explosion at an entity's location and collision radius as they are when it is
 * spawned. advance ages each explosion and removes it at DURATION. render draws each as a fan
 * whose hot centre fades to a clear orange rim. Additive blending makes overlapping bursts add
 * their brightness.
 */
package com.fs.starfarer.renderers.damage;

import com.fs.starfarer.api.combat.CombatEntityAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Bursts where objects are destroyed: a glowing disc that swells to twice the object's collision
 * radius and fades over DURATION seconds. Drawn in world coordinates.
 */
public class ExplosionSystem {

	public static final float DURATION = 0.75f;
	public static final Color CORE = new Color(255, 230, 180);
	public static final Color EDGE = new Color(255, 120, 30);

	static class Explosion {
		float x, y, radius, age;
	}

	private List<Explosion> explosions = new ArrayList<Explosion>();

	public void spawnExplosion(CombatEntityAPI entity) {
		Explosion e = new Explosion();
		e.x = entity.getLocation().x;
		e.y = entity.getLocation().y;
		e.radius = entity.getCollisionRadius();
		explosions.add(e);
	}

	public void advance(float amount) {
		for (Iterator<Explosion> iter = explosions.iterator(); iter.hasNext();) {
			Explosion e = iter.next();
			e.age += amount;
			// Explosions are removed once they reach DURATION, so f in render stays below 1.
			if (e.age >= DURATION) iter.remove();
		}
	}

	public void render() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		for (Explosion e : explosions) {
			// f runs from 0 to 1 over the life. At 0.375 seconds f is 0.5, so the radius is 1.5
			// times the collision radius and the centre alpha is half.
			float f = e.age / DURATION;
			float r = e.radius * (1f + f);
			float alpha = 1f - f;
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			GL11.glColor4ub((byte) CORE.getRed(), (byte) CORE.getGreen(), (byte) CORE.getBlue(), (byte) (255 * alpha));
			GL11.glVertex2f(e.x, e.y);
			GL11.glColor4ub((byte) EDGE.getRed(), (byte) EDGE.getGreen(), (byte) EDGE.getBlue(), (byte) 0);
			for (int i = 0; i <= 24; i++) {
				double a = Math.PI * 2 * i / 24;
				GL11.glVertex2f(e.x + r * (float) Math.cos(a), e.y + r * (float) Math.sin(a));
			}
			GL11.glEnd();
		}
	}
}
