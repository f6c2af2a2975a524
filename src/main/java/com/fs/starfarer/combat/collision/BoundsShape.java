/*
 * points keeps the corners relative to the entity, and world keeps their placed copies at the same
 * index. update rewrites world in place. The inside and crossing tests read only world, so they
 * need an update for the current location and facing first. render draws from points.
 */
package com.fs.starfarer.combat.collision;

import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * An entity's exact outline: a closed polygon in the entity's frame (+x forward), placed in the
 * world by update() for the collision checks.
 */
public class BoundsShape implements BoundsAPI, Cloneable {

	private List<Vector2f> points = new ArrayList<Vector2f>();
	private List<Vector2f> world = new ArrayList<Vector2f>();

	/** Adds the next corner, in the entity's frame. */
	public void addPoint(float x, float y) {
		points.add(new Vector2f(x, y));
		// Both lists grow together, so index i always pairs a corner with its placed copy.
		world.add(new Vector2f(x, y));
	}

	@Override
	public BoundsShape clone() {
		BoundsShape copy = new BoundsShape();
		for (Vector2f p : points) {
			// Rebuilt from the local corners, so the copy needs its own update before its world
			// points mean anything.
			copy.addPoint(p.x, p.y);
		}
		return copy;
	}

	/** Places the outline at the entity's location and facing. */
	public void update(Vector2f location, float facing) {
		for (int i = 0; i < points.size(); i++) {
			Vector2f r = Utils.rotate(points.get(i), facing);
			world.get(i).set(location.x + r.x, location.y + r.y);
		}
	}

	public List<Vector2f> getWorldPoints() {
		return world;
	}

	/** Whether a world point lies inside the placed outline (even-odd rule). */
	public boolean isPointInside(Vector2f p) {
		boolean inside = false;
		// Casts a ray from p toward +x; each edge straddling p.y that it crosses right of p flips
		// the result. The straddle test also keeps b.y - a.y from being zero.
		for (int i = 0, j = world.size() - 1; i < world.size(); j = i++) {
			Vector2f a = world.get(i), b = world.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** The point where the segment from-to first crosses the placed outline, or null. */
	public Vector2f getFirstIntersection(Vector2f from, Vector2f to) {
		Vector2f best = null;
		float bestT = Float.MAX_VALUE;
		float dx = to.x - from.x, dy = to.y - from.y;
		for (int i = 0, j = world.size() - 1; i < world.size(); j = i++) {
			Vector2f a = world.get(j), b = world.get(i);
			float ex = b.x - a.x, ey = b.y - a.y;
			float denom = dx * ey - dy * ex;
			// Parallel edges give no single crossing and are skipped.
			if (denom == 0) continue;
			float t = ((a.x - from.x) * ey - (a.y - from.y) * ex) / denom;
			float u = ((a.x - from.x) * dy - (a.y - from.y) * dx) / denom;
			// t is the fraction along from-to and u the fraction along the edge, and the smallest
			// t wins. Example: from (0,0) to (10,0) across an edge at x = 5 gives t = 0.5 and
			// (5,0).
			if (t >= 0 && t <= 1 && u >= 0 && u <= 1 && t < bestT) {
				bestT = t;
				best = new Vector2f(from.x + dx * t, from.y + dy * t);
			}
		}
		return best;
	}

	/** Draws the outline filled, in the entity's frame, offset by (x, y): for masks. */
	public void render(float x, float y) {
		GL11.glBegin(GL11.GL_POLYGON);
		for (Vector2f p : points) {
			GL11.glVertex2f(x + p.x, y + p.y);
		}
		GL11.glEnd();
	}
}
