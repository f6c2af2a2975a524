/*
 * Finds 2D contact points between two segments, a segment and a circle, or two circles, returning
 * a new Vector2f or null. The segment tests use parametric positions, where 0 to 1 spans the
 * segment between its given points. The methods share no state, and main runs the segment-circle
 * test once on sample values.
 */
package com.fs.starfarer.prototype;

import org.lwjgl.util.vector.Vector2f;

public class Intersections {
	public static Vector2f segmentIntersection(Vector2f v1,
											   Vector2f v2,
											   Vector2f v3,
											   Vector2f v4)
	{
		// denom is zero for parallel lines, and numera and numerb give the positions mua along
		// v1-v2 and mub along v3-v4. For v1(0,0), v2(2,2), v3(0,2) and v4(2,0), these are -8, -4
		// and -4, so both positions are 0.5 and the result is (1,1).
		float denom  = ((v4.y - v3.y) * (v2.x - v1.x)) - ((v4.x - v3.x) * (v2.y - v1.y));
		float numera = ((v4.x - v3.x) * (v1.y - v3.y)) - ((v4.y - v3.y) * (v1.x - v3.x));
		float numerb = ((v2.x - v1.x) * (v1.y - v3.y)) - ((v2.y - v1.y) * (v1.x - v3.x));
		
		/* Are the lines parallel but not coincident? */
		if ((denom == 0.0f) && (numera != 0.0f || numerb != 0.0f)) {
			return null;
		}
		
		// All three are zero only when the segments lie on one line; then v3, and otherwise v4, is
		// returned if it lies in the bounding box of v1-v2.
		if (denom == 0.0f && numera == 0.0f && numerb == 0.0f) {
			float minx=0;
			float maxx=0;
			if (v1.x < v2.x) {
				minx = v1.x;
				maxx = v2.x;
			} else {
				minx = v2.x;
				maxx = v1.x;
			}
			
			float miny=0;
			float maxy=0;
			if (v1.y < v2.y) {
				miny = v1.y;
				maxy = v2.y;
			} else {
				miny = v2.y;
				maxy = v1.y;
			}
			
			/* Is the intersection along the the coincident segments? */
			if (v3.x >= minx && v3.x <= maxx && v3.y >= miny && v3.y <= maxy) {
				return new Vector2f(v3);
			} else if (v4.x >= minx && v4.x <= maxx && v4.y >= miny && v4.y <= maxy) {
				return new Vector2f(v4);
			}
			
			return null;
		}
		
		/* Is the intersection along the the segments */
		float mua = numera / denom;
		float mub = numerb / denom;
		// A position outside 0 to 1 means the crossing lies past a segment end.
		if (mua < 0.0f || mua > 1.0f || mub < 0.0f || mub > 1.0f) {
			return null;
		}
	
	
		Vector2f result = new Vector2f();
		result.x = v1.x + mua * (v2.x - v1.x);
		result.y = v1.y + mua * (v2.y - v1.y);
		
		return result;
	}
	
	public static Vector2f lineCircleIntersection(Vector2f P1, Vector2f P2, Vector2f C, float r) {
		// first, find the closest point to the circle
		// on the line
		float ab = (C.x - P1.x) * (P2.x - P1.x) + (C.y - P1.y) * (P2.y - P1.y);
		float mod = (P2.x - P1.x) * (P2.x - P1.x) + (P2.y - P1.y) * (P2.y - P1.y);
		Vector2f close = new Vector2f();
		// When P1 equals P2, mod is zero, so the division is skipped.
		if (mod == 0) {
			close.set(P1);
		} else {
			float d = ab / mod;
			close.x = P1.x + d * (P2.x - P1.x);
			close.y = P1.y + d * (P2.y - P1.y);
		}
		
		float sep = (close.x - C.x) * (close.x - C.x) + (close.y - C.y) * (close.y - C.y);
		if (sep > r*r) {
			return null;
		} else {
			// the point is inside the circle,
			// if the line segment length is 0, it
			// must be inside the line segment too
			// there is only one intersection point too
			if (mod == 0) {
				return close;
			}
		}
		
		// The roots in t of this quadratic are where the line meets the circle.
		float A = (P2.x - P1.x) * (P2.x - P1.x) +
			(P2.y - P1.y) * (P2.y - P1.y);
		float B = 2 * ((P2.x - P1.x) * (P1.x - C.x) +
						   (P2.y - P1.y) * (P1.y - C.y));
		float C2 = C.x * C.x + C.y * C.y +
			P1.x * P1.x + P1.y * P1.y -
			2 * (C.x * P1.x + C.y * P1.y) - r * r; 
		float disc = B * B - 4 * A * C2;
		
		if (disc < 0) {
			return null;
		} else {
			float b1 = (-B + (float) Math.sqrt(disc)) / (2 * A);
			float b2 = (-B - (float) Math.sqrt(disc)) / (2 * A);
			float t = b1;
			// Prefers the smaller root if it is not negative, giving the first crossing at or
			// after P1.
			if ((b2 < t && b2 >= 0) || t < 0) {
				t = b2;
			}
			
			if (t < 0 || t > 1) {
				return null;
			} else {
				Vector2f result = new Vector2f();
				result.x = P1.x + t * (P2.x - P1.x);
				result.y = P1.y + t * (P2.y - P1.y);
				
				return result;
			}
		}
	}
	
	public static Vector2f circleContactPoint(Vector2f C1,
											  float r1,
											  Vector2f C2,
											  float r2) {
		float dx = C1.x - C2.x;
		float dy = C1.y - C2.y;
		// Touching circles still count; the result is the midpoint of the centres whatever the
		// radii.
		if (dx * dx + dy * dy > (r1 + r2) * (r1 + r2)) {
			return null;
		}
		
		Vector2f result = new Vector2f();
		result.x = C2.x + dx / 2;
		result.y = C2.y + dy / 2;
		return result;
	}
	
	public static void main(String [] argv) {
		Vector2f center = new Vector2f();
		center.set(0, 0);
		float radius = 2;
		
		Vector2f start = new Vector2f();
		start.set(-1, 1);
		Vector2f end = new Vector2f();
		// start equals end, so (-1,1), about 1.41 from the centre, is printed.
		end.set(-1, 1);
		
		
		Vector2f result = Intersections.lineCircleIntersection(start, end,
															   center, radius);
		if (result == null) {
			System.out.println("No intersection");
		} else {
			System.out.println("Intersection at: " + result.x + "," +
							   result.y);
		}
	}
}
