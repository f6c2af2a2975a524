/*
 * Chooses the side of a map point on which its label is placed, judged against the other points.
 * Callers fill the live list from getLabels, then call getAlignment for each entry.
 * computeAlignment first counts neighbours inside horizontal and vertical bands around the point
 * and picks a side when the counts allow. Otherwise it takes the nearest neighbours by a weighted
 * Manhattan distance and picks a side from their angles. The width and height given to the
 * constructor set the band sizes.
 */
package com.fs.starfarer.coreui.map;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class MapLabelLayout {

	/**
	 * Reads the entity's location on every call, so the position follows the entity as it moves.
	 */
	public static class MarkerPositioned implements Positioned {
		private MapEntity marker;
		public MarkerPositioned(MapEntity marker) {
			super();
			this.marker = marker;
		}
		public Vector2f getPosition() {
			return marker.getEntity().getLocation();
		}
	}
	
	public static interface Positioned {
		Vector2f getPosition();
	}
	
	
	/**
	 * Mutable list handed out by getLabels. Alignment is computed against whatever it holds at
	 * call time, and entries are matched by identity.
	 */
	private List<Positioned> labels = new ArrayList<Positioned>();
	private final float width, height;
	
	public MapLabelLayout(float width, float height) {
		super();
		this.width = width;
		this.height = height;
	}

	public List<Positioned> getLabels() {
		return labels;
	}
	
	/**
	 * Recomputed on every call with no caching: one pass over all labels, then up to three
	 * nearest-label searches.
	 */
	public Alignment getAlignment(Positioned label) {
		return computeAlignment(label);
	}
	
	public Alignment computeAlignment(Positioned label) {
		float collidesAbove = 0;
		float collidesBelow = 0;
		float collidesLeft = 0;
		float collidesRight = 0;
		
		// w is half the height and h is half the width. v is a quarter of the height, the margin
		// by which a neighbour can lie past this point and still count on the other side. For
		// example, with height 40, w is 20 and v is 10. A neighbour with |yDiff| under 10 is in
		// the horizontal band, and with xDiff between -10 and 10 it counts both left and right.
		float w = height * 0.5f;
		float h = width * 0.5f;
		float v = w * 0.5f;
		for (Positioned other : labels) {
			if (other == label) continue;
			
			float xDiff = other.getPosition().x - label.getPosition().x;
			float yDiff = other.getPosition().y - label.getPosition().y;
			if (Math.abs(yDiff) < w / 2f) {
				if (xDiff >= -v) collidesRight++;
				if (xDiff < v) collidesLeft++;
			}
			if (Math.abs(xDiff) < h / 2f) {
				if (yDiff >= -v) collidesAbove++;
				if (yDiff < v) collidesBelow++;
			}
		}
		
		// A neighbour counts toward a side only when it lies inside that side's band. The checks
		// run in the order below, above, left, right. A point with no counted neighbours, or one
		// crowded on every tested side, falls through to the nearest-label logic.
		if (collidesBelow <= 0 && collidesRight > 0) return Alignment.BMID;
		if (collidesAbove <= 0 && collidesLeft > 0) return Alignment.TMID;
		if (collidesLeft <= 0 && collidesAbove > 0) return Alignment.LMID;
		if (collidesRight <= 0 && collidesBelow > 0) return Alignment.RMID;
		
		
		// Each later search excludes the labels already found, so the results are distinct when
		// enough labels exist.
		Positioned nearest = findNearestLabel(label, null, null);
		Positioned nearest2 = findNearestLabel(label, nearest, null);
		Positioned nearest3 = findNearestLabel(label, nearest, nearest2);
		// With no other labels the default is the right side. With only one, it is reused for the
		// second and third.
		if (nearest == null) return Alignment.RMID;
		if (nearest2 == null) nearest2 = nearest;
		if (nearest3 == null) nearest3 = nearest;
		
		
		float a1 = Utils.getAngle(label.getPosition(), nearest.getPosition());
		float a2 = Utils.getAngle(label.getPosition(), nearest2.getPosition());
		a1 = Utils.normalizeAngle(a1);
		a2 = Utils.normalizeAngle(a2);
		float mOnTop = Utils.blendAngles(a1, a2);
		
		float d1 = Utils.getDistance(label.getPosition(), nearest.getPosition());
		float d2 = Utils.getDistance(label.getPosition(), nearest2.getPosition());
		
		// a is a1 moved toward a2 by half their angular difference, scaled by the blendAngles
		// result.
		float a = a1 + Utils.getAngleDelta(a1, a2) * 0.5f * mOnTop;
		
		// Handles the case of one neighbour within 2000 units and the second beyond that, as
		// measured by Utils.getDistance. The side then depends on where the nearer one lies and
		// where the second one lies.
		if (d1 < 2000 && d2 > 2000) {
			float yDiffMax = 600;
			float xDiffMax2 = 10000;
			
			if (Utils.isAngleInRange(0, 180, a1)) {
				// the nearer element is on the right side of us
				if (Utils.isAngleInRange(180, 90, a2) &&
						!(Math.abs(label.getPosition().x - nearest2.getPosition().x) > xDiffMax2)) {
					// If the nearer neighbour is at least 600 units away vertically and a2 is
					// outside the 0–90 range, the label goes right. Otherwise it goes above or
					// below, depending on whether this point is higher than the nearer neighbour.
					if (Math.abs(label.getPosition().y - nearest.getPosition().y) >= yDiffMax &&
							!Utils.isAngleInRange(0, 90, a2)) {
						return Alignment.RMID;
					}
					if (label.getPosition().y > nearest.getPosition().y) {
						return Alignment.TMID;
					}
					return Alignment.BMID;
				}
				return Alignment.LMID;
			} else if (Utils.isAngleInRange(180, 180, a1)) {
				// the nearer element is on the left side of us
				if (Utils.isAngleInRange(0, 90, a2) &&
						!(Math.abs(label.getPosition().x - nearest2.getPosition().x) > xDiffMax2)) {
					if (Math.abs(label.getPosition().y - nearest.getPosition().y) >= yDiffMax &&
							!Utils.isAngleInRange(180, 90, a2)) {
						return Alignment.LMID;
					}
					if (label.getPosition().y >= nearest.getPosition().y) {
						return Alignment.TMID;
					}
					return Alignment.BMID;
				}
				return Alignment.RMID;
			}
		}
		
		// The blended angle a is mapped to a side by range. An angle that matches none of the
		// ranges falls back to below.
		if (Utils.isAngleInRange(90, 90, a)) {
			return Alignment.BMID;
		} else if (Utils.isAngleInRange(180, 90, a)) {
			return Alignment.RMID;
		} else if (Utils.isAngleInRange(0, 90, a)) {
			return Alignment.LMID;
		} else if (Utils.isAngleInRange(270, 90, a)) {
			return Alignment.TMID;
		}
		return Alignment.BMID;
	}
	
	/**
	 * Returns the first side with no count, in the order below, above, right, left, or null when
	 * all four counts are above zero.
	 */
	private Alignment pickEdgeAlignment(float above, float below, float left, float right) {
		if (below <= 0) return Alignment.BMID;
		if (above <= 0) return Alignment.TMID;
		if (right <= 0) return Alignment.RMID;
		if (left <= 0) return Alignment.LMID;
		return null;
	}
	
	/**
	 * Returns the label with the smallest |dx| + |dy|, skipping this label and the two excluded
	 * ones. For dx 100 and dy 2500 the distance is 100 + 2000 + 5000 = 7100. Ties keep the earlier
	 * list entry, because the comparison is strict. Returns null when nothing remains.
	 */
	private Positioned findNearestLabel(Positioned label, Positioned not1, Positioned not2) {
		Positioned nearest = null;
		float nearestDist = Float.MAX_VALUE;
		for (Positioned other : labels) {
			if (other == label) continue;
			if (other == not1 || other == not2) continue;
			float xDiff = Math.abs(label.getPosition().x - other.getPosition().x);
			float yDiff = Math.abs(label.getPosition().y - other.getPosition().y);
			// vertical distance beyond 2000 counts ten times as much
			if (yDiff > 2000) {
				yDiff = 2000f + (yDiff - 2000f) * 10f;
			}
			float dist = (xDiff + yDiff);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = other;
			}
		}
		return nearest;
	}
	
	/**
	 * Counts the other labels whose positions overlap this one under Utils.overlaps, for the given
	 * box size.
	 */
	private int countOverlapping(Positioned label, float width, float height) {
		int count = 0;
		for (Positioned other : labels) {
			if (other == label) continue;
			if (Utils.overlaps(width, height, label.getPosition(), other.getPosition())) {
				count++;
			}
		}
		return count;
	}
	
}
