/*
 * Static vector, angle and geometry helpers on LWJGL vectors, together with a line fit, camera
 * lead and side colours. Most angle routines reduce to normalizeAngle and shortestAngle, so their
 * ranges, and the tie at exactly 180 degrees, come from those two. Helpers that build a result
 * return a new vector, except normalize and its aliases, which change their argument and return
 * it. No state is kept between calls.
 */
package com.fs.starfarer.prototype;

import com.fs.starfarer.ColorPalette;

import java.awt.Color;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

/**
 * The engine's maths. Angles are in degrees, counter-clockwise, 0 along +x. Where several
 * names mean one operation, one body serves and the others hand on to it.
 */
public class Utils {

	/**
	 * Euclidean length of b - a; both arguments are only read.
	 */
	public static float distance(Vector2f a, Vector2f b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public static float getDistance(Vector2f a, Vector2f b) {
		return distance(a, b);
	}
	
	public static float getDistance3D(Vector3f a, Vector3f b) {
		// Subtracts into a fresh vector so neither argument changes.
		return Vector3f.sub(b, a, new Vector3f()).length();
	}
	
	/** a - b, as a new vector. */
	public static Vector2f subtract(Vector2f a, Vector2f b) {
		return new Vector2f(a.x - b.x, a.y - b.y);
	}
	
	public static Vector2f difference(Vector2f a, Vector2f b) {
		return subtract(a, b);
	}
	
	/**
	 * The way from location to the centre.
	 */
	public static Vector2f offsetToCenter(Vector2f location, Vector2f center) {
		// Equals center - location: (10, 0) towards (30, 5) gives (20, 5).
		return subtract(center, location);
	}
	
	/** Scales the vector to length 1 in place and returns it; a zero vector stays zero. */
	public static Vector2f normalize(Vector2f v) {
		float length = v.length();
		// The zero check keeps a zero vector from being scaled by an infinite factor.
		if (length != 0) v.scale(1f / length);
		return v;
	}
	
	/**
	 * Like normalize, this changes the caller's vector instead of returning a copy; the same holds
	 * for the other aliases.
	 */
	public static Vector2f normalise(Vector2f v) {
		return normalize(v);
	}
	
	public static Vector2f normalised(Vector2f v) {
		return normalize(v);
	}
	
	public static Vector2f normalizeVector(Vector2f v) {
		return normalize(v);
	}
	
	/** The vector turned 90 degrees counter-clockwise. */
	public static Vector2f perpendicular(Vector2f v) {
		// For example (1, 0) becomes (0, 1).
		return new Vector2f(-v.y, v.x);
	}
	
	/** The vector turned counter-clockwise by the angle, as a new vector. */
	public static Vector2f rotate(Vector2f v, float angle) {
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		return new Vector2f(v.x * cos - v.y * sin, v.x * sin + v.y * cos);
	}
	
	/** The angle in [0, 360). */
	public static float normalizeAngle(float angle) {
		// Java's % keeps the sign of the dividend: -30 % 360 is -30, which the next line turns
		// into 330, and 725 becomes 5.
		angle %= 360f;
		if (angle < 0) angle += 360f;
		// a tiny negative angle rounds up to 360
		return angle >= 360f ? 0f : angle;
	}
	
	/** The unit vector pointing at the angle. */
	public static Vector2f angleToVector(float angle) {
		double rad = Math.toRadians(angle);
		return new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
	}
	
	public static Vector2f getUnitVector(float angle) {
		return angleToVector(angle);
	}
	
	public static Vector2f unitVector(float angle) {
		return angleToVector(angle);
	}
	
	public static Vector2f getDirection(float angle) {
		return angleToVector(angle);
	}
	
	/** The direction of the vector, in [0, 360); 0 for a zero vector. */
	public static float vectorToAngle(Vector2f v) {
		// atan2 gives (-180, 180] degrees, so the downward vector (0, -1) yields -90, normalised
		// to 270. atan2(0, 0) is 0, hence 0 for a zero vector.
		return normalizeAngle((float) Math.toDegrees(Math.atan2(v.y, v.x)));
	}
	
	public static float angleOf(Vector2f v) {
		return vectorToAngle(v);
	}
	
	public static float getAngle(Vector2f v) {
		return vectorToAngle(v);
	}
	
	public static float getVectorAngle(Vector2f v) {
		return vectorToAngle(v);
	}
	
	/** The direction from one point to another, in [0, 360). */
	public static float getAngle(Vector2f from, Vector2f to) {
		// Uses to - from so the result points from the first point at the second: (0, 0) to (0, 5)
		// gives 90.
		return vectorToAngle(subtract(to, from));
	}
	
	public static float getAngleTo(Vector2f from, Vector2f to) {
		return getAngle(from, to);
	}
	
	public static float getAngleBetween(Vector2f from, Vector2f to) {
		return getAngle(from, to);
	}
	
	public static float angleBetween(Vector2f from, Vector2f to) {
		return getAngle(from, to);
	}
	
	public static float angle(Vector2f from, Vector2f to) {
		return getAngle(from, to);
	}
	
	public static float getDirection(Vector2f from, Vector2f to) {
		return getAngle(from, to);
	}
	
	/**
	 * The signed turn from one angle to another, in (-180, 180]: positive is counter-clockwise.
	 * For example 350 to 10 is 20, and 10 to 350 is -20.
	 */
	public static float shortestAngle(float from, float to) {
		float diff = normalizeAngle(to - from);
		// diff lies in [0, 360). Exactly 180 stays 180, so opposite directions count as a
		// counter-clockwise turn.
		return diff > 180f ? diff - 360f : diff;
	}
	
	public static float getAngleDelta(float from, float to) {
		return shortestAngle(from, to);
	}
	
	/** The size of the smaller angle between two directions, in [0, 180]. */
	public static float getAngleDiff(float a, float b) {
		return Math.abs(shortestAngle(a, b));
	}
	
	public static float getAngleDifference(float a, float b) {
		return getAngleDiff(a, b);
	}
	
	/** 1 to turn counter-clockwise from one angle to the other, -1 clockwise, 0 if equal. */
	public static float getTurnDirection(float from, float to) {
		// Because of the tie in shortestAngle, angles exactly 180 apart give 1.
		return Math.signum(shortestAngle(from, to));
	}
	
	/** The counter-clockwise sweep from start to end, in [0, 360). */
	public static float angularSpan(float start, float end) {
		return normalizeAngle(end - start);
	}
	
	/** How far, from 0 to 1, to blend two directions: 1 when they agree, 0 when opposite. */
	public static float blendAngles(float a, float b) {
		// For example, directions 90 apart give 0.5.
		return 1f - getAngleDiff(a, b) / 180f;
	}
	
	/** The signed turn from the facing to the direction from one point to another. */
	public static float signedAngleTo(float facing, Vector2f from, Vector2f to) {
		return shortestAngle(facing, getAngle(from, to));
	}
	
	/** How far, in [0, 180], the direction from one point to another is off the facing. */
	public static float angleOffTarget(float facing, Vector2f from, Vector2f to) {
		return Math.abs(signedAngleTo(facing, from, to));
	}
	
	public static float getAngleOffset(float facing, Vector2f from, Vector2f to) {
		return angleOffTarget(facing, from, to);
	}
	
	/** Whether the angle lies in the arc of the given width centred on the facing. */
	public static boolean isWithinArc(float facing, float arc, float angle) {
		// The edge counts as inside: facing 0 with arc 90 accepts 45 and 315 but not 46. An arc of
		// 360 or more accepts every angle, because the difference is at most 180.
		return getAngleDiff(facing, angle) <= arc / 2f;
	}
	
	public static boolean isAngleInRange(float center, float arc, float angle) {
		return isWithinArc(center, arc, angle);
	}
	
	/** Whether the direction from one point to another lies in the arc centred on the facing. */
	public static boolean isWithinArc(float facing, float arc, Vector2f from, Vector2f to) {
		return isWithinArc(facing, arc, getAngle(from, to));
	}
	
	public static boolean isInArc(float facing, float arc, Vector2f from, Vector2f to) {
		return isWithinArc(facing, arc, from, to);
	}
	
	/** The angle, or the nearer edge of the arc centred on the facing when it lies outside. */
	public static float clampToArc(float facing, float arc, float angle) {
		if (isWithinArc(facing, arc, angle)) return angle;
		// Steps half the arc from the facing towards the side the angle lies on: facing 0, arc 90,
		// angle 100 gives 45, and angle 250 gives 315. An angle exactly opposite goes to the
		// counter-clockwise edge.
		return normalizeAngle(facing + Math.signum(shortestAngle(facing, angle)) * arc / 2f);
	}
	
	public static float clampAngleToArc(float facing, float arc, float angle) {
		return clampToArc(facing, arc, angle);
	}
	
	/**
	 * The way (1, -1 or 0) to turn from the current angle towards the target without leaving the
	 * arc centred on base; a target outside the arc is taken at the arc's nearer edge.
	 */
	public static float getTurnDirectionWithinArc(float current, float target, float base, float arc) {
		// A full circle has no edge to avoid, so the plain shortest turn is used.
		if (arc >= 360f) return getTurnDirection(current, target);
		float half = arc / 2f;
		float c = shortestAngle(base, current);
		// Both angles are measured from base, so moving from c to t stays on the arc's side and
		// never crosses its back. Example: base 0, arc 180, current 80, target 200.
		// shortestAngle(base, target) is -160, clamped to -90, so the result is -1: the turn goes
		// clockwise through base, not counter-clockwise past the 90 edge. current itself is not
		// clamped.
		float t = Math.max(-half, Math.min(half, shortestAngle(base, target)));
		return Math.signum(t - c);
	}
	
	/**
	 * Moves the value towards the target at rate times the distance left per second, never slower
	 * than minSpeed, and lands on the target without passing it.
	 */
	public static float approach(float value, float target, float minSpeed, float rate, float amount) {
		float diff = target - value;
		// amount is the elapsed seconds, and minSpeed keeps the final stretch from shrinking
		// forever. Example: value 0, target 100, minSpeed 10, rate 2 and amount 0.1 give a step of
		// max(10, 200) * 0.1 = 20, so the result is 20.
		float step = Math.max(minSpeed, Math.abs(diff) * rate) * amount;
		// Snaps to the target when one step would reach or pass it: from 99 with the same figures
		// the step is max(10, 2) * 0.1 = 1, so 100 is returned.
		if (Math.abs(diff) <= step) return target;
		return value + Math.signum(diff) * step;
	}
	
	/** Whether two boxes of the given size centred on the points overlap. */
	public static boolean overlaps(float width, float height, Vector2f a, Vector2f b) {
		// The comparisons are strict, so boxes that only touch do not overlap. width and height
		// are each box's full size, since two half-sizes add up to one.
		return Math.abs(a.x - b.x) < width && Math.abs(a.y - b.y) < height;
	}
	
	/** The least-squares line through the points: {intercept, slope}. */
	public static float[] fitLine(List<Float> x, List<Float> y) {
		int n = x.size();
		// y is read at the same indices, so it must have at least as many entries as x.
		if (n == 0) return new float[] {0, 0};
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sx += x.get(i);
			sy += y.get(i);
			sxx += x.get(i) * x.get(i);
			sxy += x.get(i) * y.get(i);
		}
		// d is zero when every x is the same, as with a single point; the slope is then 0 and the
		// intercept is the mean of y.
		double d = n * sxx - sx * sx;
		double slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
		// Example with (0,1), (1,3), (2,5): n 3, sx 3, sy 9, sxx 5, sxy 13, d 6, slope (39 - 27) /
		// 6 = 2, intercept (9 - 6) / 3 = 1.
		return new float[] {(float) ((sy - slope * sx) / n), (float) slope};
	}
	
	/**
	 * Where the camera centres: ahead of the ship along its velocity, by up to half the screen
	 * height less the margin when it moves at its top speed.
	 */
	public static Vector2f getCameraLocation(Vector2f location, Vector2f velocity, float facing, float maxSpeed,
			float screenHeight, float amount, float margin) {
		Vector2f camera = new Vector2f(location);
		// Without a positive top speed there is no lead, but the result is still a new vector and
		// not the ship's own.
		if (maxSpeed <= 0) return camera;
		// Seconds of velocity to lead by. With screen height 768, margin 84 and top speed 300,
		// lead is 1, so moving at 300 places the camera 300 ahead: half the height less the
		// margin.
		float lead = (screenHeight / 2f - margin) / maxSpeed;
		camera.x += velocity.x * lead;
		camera.y += velocity.y * lead;
		return camera;
	}
	
	/**
	 * The colour of a side: owner 0 is the player's (allies apart), 1 the enemy, any other
	 * neutral.
	 */
	public static Color getColorForOwner(int owner, boolean ally) {
		// ally only matters for owner 0; the colours themselves come from ColorPalette.
		if (owner == 0) return ally ? ColorPalette.allyColor : ColorPalette.FRIENDLY;
		if (owner == 1) return ColorPalette.HOSTILE;
		return ColorPalette.NEUTRAL;
	}
	
	public static Color getColorForOwner(int owner) {
		return getColorForOwner(owner, false);
	}
	
	public static Color getOwnerColor(int owner) {
		return getColorForOwner(owner, false);
	}
	
	/**
	 * The colour of a combat icon, whose colour key is its owner.
	 */
	public static Color toColor(int colorKey) {
		return getColorForOwner(colorKey, false);
	}
}
