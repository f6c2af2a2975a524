/*
 * Holds the two pieces an EMP arc is built from: ArcTarget turns what the arc strikes into a world
 * position, and ArcGraphic draws the jagged bolt between two points. A target's kind depends on
 * which constructor filled which field, and getPosition checks the kinds in a fixed order.
 * ArcGraphic fixes its jitter once when built, so the bolt keeps its shape while its end points
 * move from frame to frame.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The parts of an EMP arc: what it strikes and how it looks.
 */
public class ArcParts {

	public static enum HitType {
		SHIELD_HIT, HULL_HIT
	}

	/**
	 * What an arc strikes. A ship's engine is struck through the ship (its EMP resistance, then a
	 * flameout); a weapon, a shield point or a missile is damaged directly; a bare point is a
	 * position as given (relative to the arc's anchor when the arc has one).
	 */
	public static class ArcTarget {
		/**
		 * ship is set only for engine targets; collidable is set for missiles, shield points and
		 * weapon sections.
		 */
		public Ship ship;
		public BaseEntity collidable;
		/**
		 * SHIELD_HIT comes only from the shield-offset constructor; every other kind stays
		 * HULL_HIT.
		 */
		public HitType hitType = HitType.HULL_HIT;
		private EngineSlot engine;
		private WeaponSlotRenderer section;
		private Vector2f offset;
		private Vector2f point;

		public ArcTarget(Missile missile) {
			collidable = missile;
		}

		public ArcTarget(Vector2f point) {
			this.point = point;
		}

		/** A point on the ship's shield, as an offset from the ship's location. */
		public ArcTarget(Vector2f offset, Ship ship) {
			// getPosition adds the offset without rotating it, so it is in world axes.
			this.offset = offset;
			collidable = ship;
			hitType = HitType.SHIELD_HIT;
		}

		public ArcTarget(EngineSlot engine, Ship ship) {
			this.engine = engine;
			this.ship = ship;
		}

		public ArcTarget(WeaponSlotRenderer section, Ship ship) {
			this.section = section;
			collidable = ship;
		}

		/** Where the target is in the world (a bare point: as given). */
		public Vector2f getPosition() {
			// A bare point comes first, then an engine, a weapon section and a shield offset, and
			// last the collidable's own location.
			if (point != null) return point;
			if (engine != null) return engine.computePosition(ship.getLocation(), ship.getFacing());
			if (section != null) return section.getSlot().computePosition(collidable);
			if (offset != null) return Vector2f.add(collidable.getLocation(), offset, new Vector2f());
			return collidable.getLocation();
		}

		/** The target's position less the anchor's (a bare point: as given). */
		public Vector2f getRelativePosition(CombatEntityAPI anchor) {
			// A bare point is returned unchanged, so for it the anchor is ignored.
			if (point != null) return point;
			return Vector2f.sub(getPosition(), anchor.getLocation(), new Vector2f());
		}

		/** From a slot of the anchor (its node, turned with the anchor) to the target. */
		public Vector2f getRelativePositionFrom(Vector2f slotNode, CombatEntityAPI anchor) {
			// The slot node is in the anchor's frame. Rotating it by the anchor's facing and
			// subtracting it gives the vector from the slot to the target.
			Vector2f from = Utils.rotate(slotNode, anchor.getFacing());
			return Vector2f.sub(getRelativePosition(anchor), from, new Vector2f());
		}
	}

	/** A jagged bolt between two points: a fringe-coloured band around a core-coloured one. */
	public static class ArcGraphic {
		/**
		 * Twelve segments mean thirteen joints, including both ends.
		 */
		public static final int SEGMENTS = 12;
		private Color fringe;
		private Color core;
		private float width = 10f;
		private boolean filled = false;
		/** Sideways offsets of the bolt's joints, as fractions of its length. */
		private float[] jitter = new float[SEGMENTS + 1];

		public ArcGraphic(Vector2f from, Vector2f to, Color fringe, Color core) {
			this.fringe = fringe;
			this.core = core;
			// Joints 0 and SEGMENTS keep zero so the bolt starts and ends exactly on its points.
			// Inner joints get offsets in [-0.075, 0.075) of the length.
			for (int i = 1; i < SEGMENTS; i++) {
				jitter[i] = ((float) Math.random() - 0.5f) * 0.15f;
			}
		}

		public void setWidth(float width) {
			this.width = width;
		}

		/** Filled: drawn as bands of the width; otherwise as lines. */
		public void setFilled(boolean filled) {
			this.filled = filled;
		}

		public void draw(Vector2f from, Vector2f to, float alpha) {
			// Joints are spaced evenly from one end to the other and pushed sideways by jitter
			// times length, so a 200-unit arc strays at most 15 units from the line.
			float length = Utils.getDistance(from, to);
			Vector2f dir = Utils.getUnitVector(Utils.getAngle(from, to));
			Vector2f side = Utils.perpendicular(dir);
			Vector2f[] joints = new Vector2f[SEGMENTS + 1];
			for (int i = 0; i <= SEGMENTS; i++) {
				float along = length * i / SEGMENTS;
				float off = jitter[i] * length;
				joints[i] = new Vector2f(from.x + dir.x * along + side.x * off, from.y + dir.y * along + side.y * off);
			}
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_BLEND);
			// Additive blending makes the bolt brighten whatever lies under it; normal blending is
			// restored afterwards.
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			// The fringe is drawn at full width and the core at 30% of it on top. When not filled,
			// both are drawn as line strips.
			drawBand(joints, side, filled ? width : 0, fringe, alpha);
			drawBand(joints, side, filled ? width * 0.3f : 0, core, alpha);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}

		private static void drawBand(Vector2f[] joints, Vector2f side, float width, Color c, float alpha) {
			GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, c.getAlpha() / 255f * alpha);
			if (width <= 0) {
				GL11.glBegin(GL11.GL_LINE_STRIP);
				for (Vector2f j : joints) GL11.glVertex2f(j.x, j.y);
				GL11.glEnd();
				return;
			}
			// Each joint gets two vertices, half the width to either side along the perpendicular,
			// which the quad strip joins into a band.
			float h = width / 2f;
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			for (Vector2f j : joints) {
				GL11.glVertex2f(j.x + side.x * h, j.y + side.y * h);
				GL11.glVertex2f(j.x - side.x * h, j.y - side.y * h);
			}
			GL11.glEnd();
		}
	}
}
