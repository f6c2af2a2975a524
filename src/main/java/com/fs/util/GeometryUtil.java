/*
 * Two helpers hand straight to Intersections; projectPoint works its result out here, always as a
 * new vector, leaving its inputs unchanged.
 */
package com.fs.util;

import com.fs.starfarer.prototype.Intersections;

import org.lwjgl.util.vector.Vector2f;

/**
 * Plane geometry helpers. The intersection tests are those of Intersections.
 */
public class GeometryUtil {

	/**
	 * Where segment a1-a2 crosses segment b1-b2, or null.
	 */
	public static Vector2f getSegmentIntersection(Vector2f a1, Vector2f a2, Vector2f b1, Vector2f b2) {
		return Intersections.segmentIntersection(a1, a2, b1, b2);
	}

	/**
	 * The first point where segment p1-p2 reaches the circle, or null.
	 */
	public static Vector2f getLineCircleIntersection(Vector2f p1, Vector2f p2, Vector2f center, float radius) {
		return Intersections.lineCircleIntersection(p1, p2, center, radius);
	}

	/**
	 * The foot of the perpendicular from p to the line through a and b; a if a and b coincide.
	 */
	public static Vector2f projectPoint(Vector2f a, Vector2f b, Vector2f p) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float lengthSquared = dx * dx + dy * dy;
		if (lengthSquared == 0) return new Vector2f(a);
		// t is the projection's place along a to b and is not clamped: a (0,0), b (10,0) and p
		// (3,4) give t 0.3 and (3,0); p (15,2) gives t 1.5 and (15,0).
		float t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
		return new Vector2f(a.x + dx * t, a.y + dy * t);
	}
}
