/*
 * Uniform grid broad phase: addObject and removeObject record an object's reference in every cell
 * its axis-aligned box touches, and getCheckIterator returns the de-duplicated objects found in
 * the cells a query box touches, as candidates for exact tests. World coordinates map to cell
 * indices by adding an offset, so negative positions land inside the array, and cells beyond it
 * are ignored. Removal must use the same location and size as the insertion, because both
 * recompute the cell range from their arguments. main times this against an all-pairs test on
 * random bodies.
 */
package com.fs.starfarer.combat.collision;

import com.fs.starfarer.api.combat.CollisionGridAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.Sys;
import org.lwjgl.util.vector.Vector2f;

public class CollisionGrid implements CollisionGridAPI {
	private float cellSize;
	private List<Object>[][] cells;
	private int cellCountX;
	private int cellCountY;
	private int minCellX;
	private int maxCellX;
	private int minCellY;
	private int maxCellY;
	
	private static float scratchX = 0;
	private static float scratchY = 0;
	
	private Map<Long, CheckIterator> checkCache = new HashMap<Long, CheckIterator>();
	
	/**
	 * Worked example: bounds -10000..10000 with cellSize 1500 give minCellX = -floor(-6.67) = 7
	 * and maxCellX = ceil(6.67) = 7, so 14 columns, and world x = 0 maps to column 7. Cell lists
	 * are created only when addToCell first needs them.
	 */
	public CollisionGrid(float minX, float maxX, float minY, float maxY, float cellSize) {
		this.cellSize = cellSize;
		minCellX = - (int) Math.floor(minX/cellSize);
		maxCellX = (int) Math.ceil(maxX/cellSize);
		minCellY = - (int) Math.floor(minY/cellSize);
		maxCellY = (int) Math.ceil(maxY/cellSize);
		cellCountX = minCellX + maxCellX;
		cellCountY = minCellY + maxCellY;
		cells = new List[cellCountX][cellCountY];
	}

	/**
	 * The low index is truncated, the high index is rounded up and the loop is inclusive, so the
	 * range can reach one cell past the box: x = 0, width 300, cellSize 1500 gives columns (int)
	 * 6.9 = 6 through 7 + ceil(0.1) = 8. Adding the same object twice stores it twice in each
	 * cell.
	 */
	public void addObject(Object object, Vector2f location, float width, float height) {
		int minX = (int) (minCellX + (location.x - width/2f)/cellSize);
		int minY = (int) (minCellY + (location.y - height/2f)/cellSize);
		int maxX = (int) (minCellX + Math.ceil((location.x + width/2f)/cellSize));
		int maxY = (int) (minCellY + Math.ceil((location.y + height/2f)/cellSize));
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				addToCell(x, y, object);
			}
		}
	}
	
	/**
	 * If the object moved since addObject, the cells it was added to under its old position keep
	 * their reference. ArrayList.remove drops one equal occurrence per cell.
	 */
	public void removeObject(Object object, Vector2f location, float width, float height) {
		int minX = (int) (minCellX + (location.x - width/2f)/cellSize);
		int minY = (int) (minCellY + (location.y - height/2f)/cellSize);
		int maxX = (int) (minCellX + Math.ceil((location.x + width/2f)/cellSize));
		int maxY = (int) (minCellY + Math.ceil((location.y + height/2f)/cellSize));
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				removeFromCell(x, y, object);
			}
		}
	}
	
	/**
	 * Indices outside the array are skipped, so the parts of a box beyond the grid bounds are not
	 * recorded.
	 */
	private void addToCell(int x, int y, Object object) {
		if (x < 0 || x >= cellCountX ||
			y < 0 || y >= cellCountY) {
			return;
		}
		if (cells[x][y] == null) {
			cells[x][y] = new ArrayList<Object>();
		}
		cells[x][y].add(object);
	}
	
	private void removeFromCell(int x, int y, Object object) {
		if (x < 0 || x >= cellCountX ||
			y < 0 || y >= cellCountY) {
			return;
		}
		if (cells[x][y] == null) {
			return;
		}
		cells[x][y].remove(object);
	}
	
	/**
	 * Snapshot of one query: the constructor copies the union of the cells' contents into a
	 * LinkedHashSet, so an object spanning several cells is returned once, in first-seen order
	 * (columns outer, rows inner), and later grid changes do not affect it.
	 */
	private class CheckIterator implements Iterator<Object> {
		private Iterator<Object> iterator = null;
		private Set<Object> items;
		
		private CheckIterator() {}
		
		private CheckIterator(int minX, int maxX, int minY, int maxY) {
			items = new LinkedHashSet<Object>();
			// Clamps the range to the array; a range lying wholly outside it yields an empty
			// iterator.
			if (minX < 0) minX = 0;
			if (maxX >= cellCountX) maxX = cellCountX - 1;
			if (minY < 0) minY = 0;
			if (maxY >= cellCountY) maxY = cellCountY - 1;
			for (int x = minX; x <= maxX; x++) {
				for (int y = minY; y <= maxY; y++) {
					if (cells[x][y] != null) {
						items.addAll(cells[x][y]);
					}
				}
			}
			iterator = items.iterator();
		}
		
		/**
		 * Shares the same item set but starts a fresh iterator, so one stored snapshot can be
		 * replayed from its start.
		 */
		public CheckIterator copy() {
			CheckIterator result = new CheckIterator();
			result.items = items;
			result.iterator = result.items.iterator();
			return result;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return iterator.hasNext();
		}
		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			return iterator.next();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Uses the same cell range as addObject, so any object whose recorded box shares a cell with
	 * the query box is returned; callers must still test for exact overlap.
	 */
	public Iterator<Object> getCheckIterator(Vector2f location, float width, float height) {
		int minX = (int) (minCellX + (location.x - width/2f)/cellSize);
		int minY = (int) (minCellY + (location.y - height/2f)/cellSize);
		int maxX = (int) (minCellX + Math.ceil((location.x + width/2f)/cellSize));
		int maxY = (int) (minCellY + Math.ceil((location.y + height/2f)/cellSize));
		
		// caching of check iterators is switched off
		boolean doCaching = false;
		if (doCaching) {
			Long key = minX * 200L +
				minY * 200 * 200 +
				maxX * 200 * 200 * 200 +
				maxY * 200 * 200 * 200 * 200;
			CheckIterator iter = checkCache.get(key);
			if (iter != null) {
				return iter.copy();
			}
		}
		
		CheckIterator iterator = new CheckIterator(minX, maxX, minY, maxY);
		
		if (doCaching) {
			Long key = minX * 200L +
				minY * 200 * 200 +
				maxX * 200 * 200 * 200 +
				maxY * 200 * 200 * 200 * 200;
			checkCache.put(key, iterator);
		}
		return iterator;
	}
	
	
	/**
	 * Benchmark body: radius is passed to the grid as the full box width and height, and the hit
	 * tests sum half of each radius.
	 */
	private static class Body {
		Vector2f position = new Vector2f();
		float radius;
		
		private Body() {
			// Random position in [-10000, 10000) on both axes and radius in [100, 500).
			position.x = -10000 + (float) Math.random() * 20000;
			position.y = -10000 + (float) Math.random() * 20000;
			float speed = (float) Math.random();
			radius = 100 + (float) Math.random() * 400;
		}
		
		private Body(float x, float y, float radius) {
			position.set(x, y);
			this.radius = radius;
		}
	}
	
	private static class HitPair {
		Body first;
		Body second;
	}
	
	/**
	 * Runs 10 untimed rounds of both methods, then times 60 rounds of each and prints the elapsed
	 * seconds with the hit count of the last round.
	 */
	public static void main(String[] args) throws InterruptedException {
		Body [] bodies = new Body[200];
		for (int i = 0; i < bodies.length; i++) {
			bodies[i] = new Body();
		}
		
		for (int i = 0; i < 10; i++) {
			findHitsBrute(bodies);
			findHitsGrid(bodies);
		}
		
		int hits = 0; 
		double hitsOneStart = getTime();
		for (int i = 0; i < 60; i++) {
			hits = findHitsBrute(bodies).size(); 
		}
		double hitsOneEnd = getTime();
		System.out.println("hitsOne: " + (hitsOneEnd - hitsOneStart) + ", " + hits + " hits");


		double hitsTwoStart = getTime();
		for (int i = 0; i < 60; i++) {
			hits = findHitsGrid(bodies).size(); 
		}
		double hitsTwoEnd = getTime();
		System.out.println("hitsTwo: " + (hitsTwoEnd - hitsTwoStart) + ", " + hits + " hits");
	}

	
	/**
	 * Tests each unordered pair once by starting j after i; HitPair declares no equals, so the set
	 * keeps every hit it is given.
	 */
	private static Set<HitPair> findHitsBrute(Body [] bodies) {
		Set<HitPair> hits = new HashSet<HitPair>();
		for (int i = 0; i < bodies.length; i++) {
			Body one = bodies[i];
			for (int j = i + 1; j < bodies.length; j++) {
				Body two = bodies[j];
				if (one == two) continue;
				float len = Vector2f.sub(one.position, two.position, new Vector2f()).lengthSquared();
				float r = one.radius/2 + two.radius/2;
				if (len < r * r) {
					HitPair hit = new HitPair();
					hit.first = one;
					hit.second = two;
					hits.add(hit);
				}
			}
		}
		return hits;
	}
	
	/**
	 * Removing each body before its query stops it from matching itself, and since it stays
	 * removed, later bodies never test it again, so each pair is tested at most once.
	 */
	private static Set<HitPair> findHitsGrid(Body [] bodies) {
		CollisionGrid grid = new CollisionGrid(-10000, 10000, -10000, 10000, 1500);
		for (int i = 0; i < bodies.length; i++) {
			grid.addObject(bodies[i], bodies[i].position, bodies[i].radius, bodies[i].radius);
		}
		
		Set<HitPair> hits = new HashSet<HitPair>();
		for (int i = 0; i < bodies.length; i++) {
			Body one = bodies[i];
			grid.removeObject(one, one.position, one.radius, one.radius);
			Iterator<Object> iter = grid.getCheckIterator(one.position, one.radius, one.radius);
			while (iter.hasNext()) {
				Body two = (Body) iter.next();
				float len = Vector2f.sub(one.position, two.position, new Vector2f()).lengthSquared();
				float r = one.radius/2 + two.radius/2;
				if (len < r * r) {
					HitPair hit = new HitPair();
					hit.first = one;
					hit.second = two;
					hits.add(hit);
				}
			}
		}
		return hits;
	}
	
	/**
	 * LWJGL timer ticks per second; getTime divides the tick count by it to give seconds.
	 */
	public static long ticksPS = Sys.getTimerResolution();

	
	public static double getTime ( ) {
		return ((double) Sys.getTime() ) / ticksPS;
	}
}
