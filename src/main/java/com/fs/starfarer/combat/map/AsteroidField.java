/*
 * Keeps a set number of asteroids crossing the battle map along one axis. init stores the map, has
 * computeSpawnArea place a thin spawn strip just outside the edge where the axis enters, and seeds
 * the field by sliding each new asteroid a random distance along the axis. Each advance expires
 * this field's asteroids that have left the map by more than CULL_MARGIN and spawns new ones on
 * the strip. All fields share the engine's asteroid list and tell their own apart by fieldId.
 * Sprite paths come from the static lists filled at class load.
 */
package com.fs.starfarer.combat.map;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.GeometryUtil;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

/**
 * A stream of asteroids drifting across the battle map along one axis. init must run before
 * advance, because advance reads the map that init stores.
 */
public class AsteroidField implements Terrain {

	/**
	 * Distance outside the map bounds before an asteroid is expired; it is also added to extent.
	 */
	private static final float CULL_MARGIN = 300f;
	/**
	 * How far the spawn strip is pushed past the entry edge; it is smaller than CULL_MARGIN, so
	 * fresh asteroids are not culled on the next advance.
	 */
	private static final float SPAWN_MARGIN = 200f;
	
	public static final String TEXTURE_1 = "graphics/asteroids/asteroid1.png";
	public static final String TEXTURE_2 = "graphics/asteroids/asteroid2.png";
	public static final String TEXTURE_3 = "graphics/asteroids/asteroid3.png";
	public static final String TEXTURE_4 = "graphics/asteroids/asteroid4.png";
	
	/**
	 * Heading in degrees, as used by getUnitVector and the 90/180/270 quadrant tests.
	 */
	private float angle;
	private Vector2f center = new Vector2f();
	private float width;
	private float minRadius, maxRadius;
	/**
	 * Target number of live asteroids. Each advance call tops the field back up to this.
	 */
	private int count = 100;
	private BattleMap map;
	private Rectangle spawnArea = new Rectangle();
	/**
	 * Distance from the pushed entry point to the exit crossing, plus CULL_MARGIN; init spreads
	 * its first asteroids over this length.
	 */
	private float extent;
	private static int nextFieldId = 0;
	private int fieldId = 0;
	private boolean ring = false;
	
	public static List<String> asteroidPaths = new ArrayList();
	public static List<String> ringPaths = new ArrayList();
	
	static {
		// Ids 0 to 999 are probed and any that are missing are skipped, so a list index need not
		// match the number in the sprite id.
		for (int i = 0; i < 1000; i++) {
			String id = "ring_asteroid_" + i;
			if (StarfarerSettings.hasSprite("terrain", id)) {
				ringPaths.add(StarfarerSettings.getSpritePath("terrain", id));
			}
		}
		for (int i = 0; i < 1000; i++) {
			String id = "asteroid_" + i;
			if (StarfarerSettings.hasSprite("terrain", id)) {
				asteroidPaths.add(StarfarerSettings.getSpritePath("terrain", id));
			}
		}
	}
	
	public AsteroidField() {
		this(false);
	}
	public AsteroidField(boolean ring) {
		// Each field gets its own id so advance can pick out its asteroids from the engine's shared
		// list.
		fieldId = nextFieldId++;
		this.ring = ring;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Bounds for the length of the vector that createAsteroid passes to the Asteroid constructor.
	 */
	public void setRange(float minRadius, float maxRadius) {
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
	}
	
	/**
	 * width is measured across the axis; computeSpawnArea turns it into a strip length along the
	 * map edge.
	 */
	public void setArea(float centerX, float centerY, float angle, float width) {
		this.angle = angle;
		center.set(centerX, centerY);
		this.width = width;
	}

	public void init(BattleMap map) {
		this.map = map;
		computeSpawnArea();
		
		Vector2f dir = Utils.getUnitVector(angle);
		// Each asteroid is first spawned on the strip, then moved by f times extent along the
		// axis, with f in [0,1). For example, with extent 4500 and f 0.5 it moves 2250 into the
		// map.
		for (int i = 0; i < count; i++) {
			Asteroid asteroid = spawnAsteroid();
			float f = (float) Math.random();
			asteroid.getLocation().x += extent * f * dir.x;
			asteroid.getLocation().y += extent * f * dir.y;
		}
	}
	
	public void advance(float amount) {
		int tempC = count;
		
		float minX = map.getMinX();
		float minY = map.getMinY();
		float maxX = map.getMaxX();
		float maxY = map.getMaxY();
		int numInField = 0;
		// Asteroids from every field share this list, so only those carrying this field's id are
		// checked.
		for (Asteroid asteroid : CombatEngine.getInstance().getObjects().getList(Asteroid.class)) {
			if (asteroid.getFieldId() != fieldId) continue;
			
			Vector2f loc = asteroid.getLocation();
			// With minX -2000, an asteroid at x -2350 gives -2050 < -2000 and is expired, while
			// one at -2250 still counts.
			if (loc.x + CULL_MARGIN < minX || 
				loc.x - CULL_MARGIN > maxX ||
				loc.y + CULL_MARGIN < minY ||
				loc.y - CULL_MARGIN > maxY) {
				asteroid.expire();
			} else {
				numInField++;
			}
		}
		
		// Asteroids are only added here, never removed, so lowering count only stops refills.
		while (numInField < tempC) {
			spawnAsteroid();
			numInField++;
		}
	}
	
	private void computeSpawnArea() {
		// map bounds
		float x1 = map.getMinX();
		float y1 = map.getMinY();
		float x2 = map.getMaxX();
		float y2 = map.getMaxY();
		
		Vector2f p1 = null, p2 = null, p3 = null, p4 = null;
		
		
		Vector2f dir = Utils.getUnitVector(angle);
		// A segment 100000 long each way through center acts as the whole axis line when tested
		// against the four map edges.
		Vector2f l1 = new Vector2f(center.x + dir.x * 100000f, center.y + dir.y * 100000f);
		Vector2f l2 = new Vector2f(center.x - dir.x * 100000f, center.y - dir.y * 100000f);
		
		Vector2f i1 = GeometryUtil.getSegmentIntersection(
				l1, l2,
				new Vector2f(x2, y1), new Vector2f(x2, y2));
		Vector2f i2 = GeometryUtil.getSegmentIntersection(
				l1, l2,
				new Vector2f(x1, y1), new Vector2f(x1, y2));
		Vector2f i3 = GeometryUtil.getSegmentIntersection(
				l1, l2,
				new Vector2f(x1, y2), new Vector2f(x2, y2));
		Vector2f i4 = GeometryUtil.getSegmentIntersection(
				l1, l2,
				new Vector2f(x1, y1), new Vector2f(x2, y1));
		
		boolean horizontal = false;
		
		Vector2f start = null;
		
		float x = 0, y = 0;
		
		float facing = Utils.normalizeAngle(angle);
		
		x = 1;
		y = 1;
		// Sign of the heading: x is -1 when it points left (between 90 and 270), and y is -1 when
		// it points down (above 180).
		if (facing > 180f) {
			y = -1;
		}
		if (facing > 90f && facing < 270) {
			x = -1;
		}
		
		// spawn strip sits on the edge the field's axis enters from, pushed outside the map
		Vector2f intersection = null;
		// Heading right means entry from the left edge. For example, facing 200 gives x = -1 and y
		// = -1, so the right edge is tried first. Facing exactly 90 runs parallel to the side
		// edges and falls through to the bottom edge.
		if (i2 != null && x == 1) {
			// left edge
			intersection = i2;
			horizontal = true;
		} else if (i1 != null && x == -1) {
			// right edge
			intersection = i1;
			horizontal = true;
		} else if (i3 != null && y == -1) {
			// top
			intersection = i3;
		} else if (i4 != null && y == 1) {
			// bottom
			intersection = i4;
		} else {
			throw new RuntimeException("Error computing spawn area in AsteroidField: " + center + "," + facing);
		}
		
		if (horizontal) {
			// Dividing by |cos| keeps the stream's cross-axis width equal to width. For example,
			// width 1000 at facing 60 gives a strip 2000 long.
			float height = Math.abs((int)(width / Math.cos(Math.toRadians(facing))));
			// This moves the shared intersection vector itself, so extent below is measured from
			// the pushed point.
			intersection.x -= SPAWN_MARGIN * x;
			
			spawnArea.x = (int) intersection.x;
			spawnArea.y = (int) (intersection.y - height / 2f);
			// A strip one unit thick, centred on the crossing along the edge.
			spawnArea.width = 1;
			spawnArea.height = (int) height;
			
		} else {
			float height = Math.abs((int)(width / Math.sin(Math.toRadians(facing))));
			intersection.y -= SPAWN_MARGIN * y;
			
			spawnArea.x = (int) (intersection.x - height / 2f);
			spawnArea.y = (int) (intersection.y);
			spawnArea.width = (int) height;
			spawnArea.height = 1;
		}
		
		Vector2f c1 = null, c2 = null;
		
		// The exit crossing is taken to be the first other non-null edge crossing. For example, on
		// a map from x -2000 to 2000 with facing 0 through the origin, the entry is pushed to
		// (-2200,0), the exit is (2000,0), and extent is 4200 + 300 = 4500.
		if (i2 != null && i2 != intersection) {
			c1 = i2;
		} else if (i1 != null && i1 != intersection) {
			c1 = i1;
		} else if (i3 != null && i3 != intersection) {
			c1 = i3;
		} else if (i4 != null && i4 != intersection) {
			c1 = i4;
		} else {
			throw new RuntimeException("Only one intersection found:" + intersection + ", the rest are null");
		}
		c2 = intersection;
		extent = Utils.getDistance(c1, c2) + CULL_MARGIN;
	}
	
	
	private Asteroid spawnAsteroid() {
		
		// nextInt(0) throws IllegalArgumentException, so asteroidPaths must be non-empty even for
		// ring fields, and ringPaths must be non-empty too.
		int max = asteroidPaths.size();
		int r = new Random().nextInt(max);
		if (ring) {
			max = ringPaths.size();
			r = new Random().nextInt(max);
		}
		
		Asteroid asteroid = createAsteroid(r, fieldId, angle, minRadius, maxRadius, ring);
		Vector2f loc = new Vector2f();
		// The asteroid lands at a uniformly random point in the strip rectangle, whatever location
		// the constructor set.
		loc.x = (float) Math.random() * spawnArea.width + spawnArea.x;
		loc.y = (float) Math.random() * spawnArea.height + spawnArea.y;
		

		asteroid.setFromRing(ring);
		asteroid.getLocation().set(loc);
		CombatEngine.getInstance().addObject(asteroid);
		return asteroid;
	}
	
	/**
	 * spritenum is an index into ringPaths or asteroidPaths, not the number in the sprite id.
	 */
	public static Asteroid createAsteroid(int spritenum, int fieldId, float angle, float minRadius, float maxRadius, boolean ring) {
		float length = minRadius + ((float)Math.random() * (maxRadius - minRadius));
		// The vector is tilted a random -10 to +10 degrees from angle.
		Vector2f loc = Utils.getUnitVector(angle + (float) Math.random() * 20 - 10);
		loc.scale(length);
		
		String texName = "";
		if (ring) {
			texName = ringPaths.get(spritenum);
		} else {
			texName = asteroidPaths.get(spritenum);
		}
		
		Texture texture = TextureLoader.getTexture(texName);
		float dimensionAverage = (texture.getWidth() + texture.getHeight()) * .5f;
		// For example, a 64x48 texture averages 56, halved to 28, times 0.87 gives 24.36, and the
		// second argument becomes 1218.
		float radius = (dimensionAverage * 0.5f) * 0.87f;
		float dax = 0f;
		float dr = (float)Math.random() * 30f - 15f;
		Asteroid asteroid = new Asteroid(texName, radius * 50, radius, dr, loc.x, loc.y);
		
		asteroid.setFieldId(fieldId);
		// The scale factor falls in [0.75, 1.0).
		asteroid.scale(0.75f + (float) Math.random() * .25f);
		asteroid.setFacing((float) Math.random() * 360f);
		
		return asteroid;
	}

}
