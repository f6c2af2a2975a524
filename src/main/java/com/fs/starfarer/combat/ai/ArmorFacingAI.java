/*
 * Keeps a coarse map of how much armor remains around the ship and uses it to pick the heading
 * whose armor arc is strongest. advance rebuilds the 18 sector averages from the armor grid every
 * 0.2 to 0.4 seconds. getArcArmor averages the sectors under an arc given in world angles, and
 * findBestArmorAngle scores candidate headings with it. Until the first rebuild, every sector
 * holds the full armor rating.
 */
package com.fs.starfarer.combat.ai;

import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.container.Pair;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class ArmorFacingAI {
	
	private Ship ship;
	private IntervalTracker interval = new IntervalTracker(0.2f, 0.4f);
	private float [] armorSectors = new float[18]; // in segments of 20 degrees each
	private float turnBias = (float) Math.random();
	private Map<Pair<Integer, Integer>, Float> armorCache = new java.util.HashMap();
	/**
	 * Reused probe key so cache lookups allocate nothing; it is changed on each call, so it is
	 * never the key stored in the map.
	 */
	private Pair<Integer, Integer> lookupKey = new Pair();

	public ArmorFacingAI(Ship ship) {
		this.ship = ship;
		ArmorGrid g = ship.getArmorGrid();
		for (int i = 0; i < armorSectors.length; i++) {
			armorSectors[i] = g.getArmorRating();
		}
	}

	public void advance(float amount) {
		interval.advance(amount);
		if (interval.intervalElapsed()) {
			updateArmorSectors();
		}
	}
	
	/**
	 * Candidates are facing, then 10-degree steps out to armc/2 on each side; armc 60 gives
	 * facing, ±10, ±20, ±30. A candidate must beat the current best by more than 10% of the armor
	 * rating; if none clears that, the facing is returned.
	 */
	public float findBestArmorAngle(float facing, float armc) {
		Profiler.begin("Finding good armor angle to use");
		
		List angles = new LinkedList();
		angles.add(facing);
		
		// Above 0.5 the positive offsets are listed before the negative ones. Since a later
		// candidate must clear the margin, a near-tie goes to whichever side is listed first,
		// fixed per instance by the random turnBias.
		if (turnBias > 0.5f) {
			for (float ang = 10; ang <= armc / 2f; ang += 10f) {
				float dir = facing + ang;
				angles.add(dir);
			}
			for (float ang = 10; ang <= armc / 2f; ang += 10f) {
				float dir = facing - ang;
				angles.add(dir);
			}
		} else {
			for (float ang = 10; ang <= armc / 2f; ang += 10f) {
				float dir = facing - ang;
				angles.add(dir);
			}
			for (float ang = 10; ang <= armc / 2f; ang += 10f) {
				float dir = facing + ang;
				angles.add(dir);
			}
		}
		
		// bestArmor starts at 0, so even the facing is kept only if its arc armor exceeds the
		// margin. After that, each winner resets the bar to its own value without the margin: with
		// rating 500 the margin is 50, a facing at 400 wins, +10 at 440 loses, and −10 at 460
		// wins.
		float bestArmor = 0f;
		float bestAngle = facing;
		float hysteresis = ship.getArmorGrid().getArmorRating() * 0.1f;
		for (Iterator iter = angles.iterator(); iter.hasNext();) {
			Float dir = (Float) iter.next();
			float armor = getArcArmor(dir, 30f);
			if (armor - hysteresis > bestArmor) {
				bestArmor = armor;
				bestAngle = dir;
			}
		}
		
		Profiler.end();
		return bestAngle;
	}
	
	
	/**
	 * Returns the normalized angle in degrees of the cell offset (x, y) from the grid center, not
	 * an armor value, and caches it per offset pair.
	 */
	private float getArmorAt(int x, int y) {
		lookupKey.one = x;
		lookupKey.two = y;
		Float f = (Float) armorCache.get(lookupKey);
		if (f == null) {
			f = Utils.normalizeAngle(Utils.getAngle(new Vector2f(x, y)));
			armorCache.put(new Pair(x, y), f);
		}
		return f;
	}
	
	private void updateArmorSectors() {
		Profiler.begin("Updating armor state");
		
		float interval = 360f / (float) armorSectors.length;
		float [] count = new float[armorSectors.length];
		for (int i = 0; i < armorSectors.length; i++) {
			armorSectors[i] = 0;
			count[i] = 0;
		}
		
		ArmorGrid grid = ship.getArmorGrid();
		int w = grid.getGridWidth();
		int h = grid.getGridHeight();
		
		for (int x = 0; x < w; x++) {
			// Offsets are taken from the grid's center cell and truncated to int.
			int cx = (int) (x - grid.getLeftOf());
			for (int y = 0; y < h; y++) {
				int cy = (int) (y - grid.getBelow());

				// Bins by angle into 20-degree sectors: a cell at 47 degrees lands in sector 2.
				// The clamps catch results at or past 360 or below 0.
				int dir = (int) (getArmorAt(cx, cy) / interval);
				if (dir > armorSectors.length - 1) dir = armorSectors.length - 1;
				if (dir < 0) dir = 0;
				armorSectors[dir] += grid.getArmorFraction(x, y);
				count[dir]++;
			}
		}

		for (int i = 0; i < armorSectors.length; i++) {
			// A sector with no cells counts as fully armored; otherwise the mean armor fraction is
			// scaled back to armor points.
			if (count[i] <= 0) {
				armorSectors[i] = grid.getArmorRating();
			} else {
				armorSectors[i] /= count[i];
				armorSectors[i] *= grid.getArmorRating();
			}
		}
		
		Profiler.end();
	}
	
	public float getArcArmor(float angle, float arc) {
		float interval = 360f / (float) armorSectors.length;
		int num = (int) (arc / interval);
		float total = 0;
		
		float facing = ship.getFacing();
		for (int i = 0; i <= num; i++) {
			// Converts the world angle into the grid frame, where the ship's facing maps to 90
			// degrees, then steps 20 degrees at a time from the arc's start. With angle equal to
			// facing and arc 30, num is 1, so it samples 75 and 95 (sectors 3 and 4) and averages
			// those two.
			int dir = (int) (Utils.normalizeAngle(angle - arc / 2f - facing + 90f + i * interval) / interval);
			if (dir > armorSectors.length - 1) dir = armorSectors.length - 1;
			if (dir < 0) dir = 0;
			total += armorSectors[dir];
		}
		
		total /= (float) num + 1f;
		return total;
	}
	
	/**
	 * Both this and evaluate return exactly getArcArmor's value.
	 */
	public float estimateArmor(float angle, float arc) {
		return getArcArmor(angle, arc);
	}
	
	public float evaluate(float angle, float arc) {
		return getArcArmor(angle, arc);
	}
	
	public static void main(String [] args) {
		float step = 20f;
	}
}
