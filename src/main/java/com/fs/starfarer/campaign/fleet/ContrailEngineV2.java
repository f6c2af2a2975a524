/*
 * Stores a trail of points for each key, adds points as a ship moves, ages them each frame and
 * draws what remains as additive line strips. addPoint and advance share the contrails map:
 * advance drops points older than POINT_LIFE and then drops trails left empty, so a key seen again
 * starts a new trail. Rendering only reads the map and shows the state left by the last advance.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The trails ships leave on the campaign map: one trail per key (an engine of a member), a chain
 * of points that fade over POINT_LIFE seconds. A point is added only once the ship has moved
 * MIN_SPACING from the last one.
 */
public class ContrailEngineV2 implements DoNotObfuscate {

	public static final float POINT_LIFE = 2f;
	public static final float MIN_SPACING = 5f;

	public static class ContrailPoint implements DoNotObfuscate {
		public Vector2f loc;
		public float width;
		public float distToPrev;
		public float maxBrightness;
		public float age = 0f;
	}

	public static class Contrail implements DoNotObfuscate {
		public List<ContrailPoint> points = new ArrayList<ContrailPoint>();
		public Color color;
	}

	/**
	 * Insertion-ordered, so trails are drawn in the order their keys first appeared.
	 */
	private Map<Object, Contrail> contrails = new LinkedHashMap<Object, Contrail>();

	public Map<Object, Contrail> getContrails() {
		return contrails;
	}

	public void addPoint(Object key, Vector2f loc, float width, float brightness, Color color) {
		Contrail contrail = contrails.get(key);
		if (contrail == null) {
			contrail = new Contrail();
			contrails.put(key, contrail);
		}
		// The colour is updated even when the point is skipped below, so the whole trail takes the
		// latest colour.
		contrail.color = color;
		float dist = 0f;
		if (!contrail.points.isEmpty()) {
			dist = Utils.getDistance(contrail.points.get(contrail.points.size() - 1).loc, loc);
			// Example: a last point at (0,0) and a new one at (3,4) give dist 5, which is not
			// below MIN_SPACING, so the point is added; the first point of a trail is never
			// skipped and keeps dist 0.
			if (dist < MIN_SPACING) return;
		}
		ContrailPoint p = new ContrailPoint();
		// Copied so that later changes to the caller's vector do not move the point.
		p.loc = new Vector2f(loc);
		p.width = width;
		p.distToPrev = dist;
		p.maxBrightness = brightness;
		contrail.points.add(p);
	}

	public void advance(float amount) {
		Iterator<Contrail> iter = contrails.values().iterator();
		while (iter.hasNext()) {
			Contrail contrail = iter.next();
			Iterator<ContrailPoint> points = contrail.points.iterator();
			while (points.hasNext()) {
				ContrailPoint p = points.next();
				p.age += amount;
				if (p.age >= POINT_LIFE) points.remove();
			}
			// Removal goes through the iterator so the map can change during the loop.
			if (contrail.points.isEmpty()) iter.remove();
		}
	}

	public void clear() {
		contrails.clear();
	}

	/**
	 * Each trail is a strip whose points fade with age; a jump over 100 units (a warp) breaks it.
	 */
	public void render(float alphaMult) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending: overlapping trails brighten instead of covering each other.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		for (Contrail contrail : contrails.values()) {
			GL11.glBegin(GL11.GL_LINE_STRIP);
			for (ContrailPoint p : contrail.points) {
				if (p.distToPrev > 100f) {
					GL11.glEnd();
					GL11.glBegin(GL11.GL_LINE_STRIP);
				}
				// Fades linearly with age: at age 1 of 2, with brightness 0.8 and alphaMult 1,
				// alpha is 0.4.
				float alpha = alphaMult * p.maxBrightness * (1f - p.age / POINT_LIFE);
				ColorUtil.glColor(contrail.color, alpha);
				GL11.glVertex2f(p.loc.x, p.loc.y);
			}
			GL11.glEnd();
		}
	}
}
