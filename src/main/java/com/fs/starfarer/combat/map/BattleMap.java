/*
 * Holds the rectangular combat area and the work queued to populate it. Callers register terrain,
 * plugins and spawners (objectives, clouds, planets) and set the bounds. flush then initializes
 * terrain and plugins and runs the spawners, which add entities to the CombatEngine singleton.
 * Each frame, advance ticks terrain and plugins. Unless the engine is paused, it also expires
 * distant hulks, pushes ships near the edges inward and notifies bounds listeners. The min/max
 * fields are shared by every bounds query and by the edge push.
 */
package com.fs.starfarer.combat.map;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder.PluginTrigger;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class BattleMap {
	
	public static final float EDGE_MARGIN = 100f;
	
	/**
	 * How far past any edge a hulk may drift before advance expires it.
	 */
	private static final float HULK_MARGIN = 600f;
	
	private List<Terrain> terrains = new ArrayList<Terrain>();
	private List<Spawner> spawners = new ArrayList<Spawner>();
	private List<TerrainPlugin> plugins = new ArrayList<TerrainPlugin>();
	private List<BoundsListener> boundsListeners = new ArrayList<BoundsListener>();
	
	/**
	 * Until setBounds replaces them, the bounds form a 2000 by 2000 square centred on the origin.
	 */
	private float minX = -1000;
	private float maxX = 1000;
	private float minY = -1000;
	private float maxY = 1000;
	
	/**
	 * Both nebula names default to entries in the "terrain" settings group until a setter
	 * overrides them.
	 */
	private String nebulaType = StarfarerSettings.getString("terrain", "nebula");
	private String nebulaMapType = StarfarerSettings.getString("terrain", "nebula_map");
	
	
	/**
	 * Builds a new vector on each call; with the default bounds it is (0, 0).
	 */
	public Vector2f getCenter() {
		return new Vector2f((maxX + minX) / 2, (maxY + minY) / 2);
	}
	
	public void addBoundsListener(BoundsListener listener) {
		boundsListeners.add(listener);
	}

	/**
	 * The argument order is minX, maxX, minY, maxY, not x/y pairs.
	 */
	public void setBounds(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
	

	public void setNebulaType(String nebulaType) {
		this.nebulaType = nebulaType;
	}

	public void setNebulaMapType(String nebulaMapType) {
		this.nebulaMapType = nebulaMapType;
	}

	public String getNebulaType() {
		return nebulaType;
	}

	public String getNebulaMapType() {
		return nebulaMapType;
	}
	
	
	/**
	 * Initializes the terrain, attaches the plugins and runs the queued spawners
	 * (objectives, clouds, planets).
	 */
	public void flush() {
		// Every terrain's init runs before any plugin's init, and spawners run last of all.
		for (Terrain t : terrains) {
			t.init(this);
		}
		
		// Iterating over a copy lets a plugin's init add or remove plugins without a
		// ConcurrentModificationException; plugins added this way are not initialized in this
		// pass.
		for (TerrainPlugin plugin : new ArrayList<TerrainPlugin>(plugins)) {
			plugin.init(this);
		}
		
		
		// The spawner list is not cleared, so a second flush would run every spawner again.
		for (Spawner spawn : spawners) {
			spawn.spawn();
		}
		
		// Applies the engine's pending removes and then its pending adds, so entities queued by
		// the spawners are in place when flush returns.
		CombatEngine.getInstance().executeRemoves();
		CombatEngine.getInstance().executeAdds();
	}
	
	
	/**
	 * Only plugins that are PluginTrigger instances receive the viewport callbacks.
	 */
	public void onViewportInit(CombatViewport viewport) {
		for (TerrainPlugin plugin : new ArrayList<TerrainPlugin>(plugins)) {
			if (plugin instanceof PluginTrigger) {
				((PluginTrigger) plugin).init(viewport);
			}
		}
	}
	
	public void onViewportRender(CombatViewport viewport) {
		for (TerrainPlugin plugin : new ArrayList<TerrainPlugin>(plugins)) {
			if (plugin instanceof PluginTrigger) {
				((PluginTrigger) plugin).renderWorld(viewport);
			}
		}
	}
	
	/**
	 * Each PluginTrigger with an input plugin gets its own freshly built List of the frame's
	 * events, handed over before the core controls run.
	 */
	public void processInputPreCore(float amount, EventList events) {
		for (TerrainPlugin plugin : new ArrayList<TerrainPlugin>(plugins)) {
			if (plugin instanceof PluginTrigger) {
				PluginTrigger trigger = (PluginTrigger) plugin;
				if (trigger.getInputPlugin() == null) continue;
				List<InputEventAPI> evts = new ArrayList<InputEventAPI>();
				for (InputEventImpl event : events) {
					evts.add(event);
				}
				trigger.getInputPlugin().processInputPreCoreControls(amount, evts);
			}
		}
	}
	
	/**
	 * Advances the terrain and the plugins, expires hulks that drifted far outside
	 * the map and pushes ships near the edges back towards the inside.
	 */
	public void advance(float amount, EventList events) {
		
		for (Terrain t : terrains) {
			t.advance(amount);
		}
		
		for (TerrainPlugin plugin : new ArrayList<TerrainPlugin>(plugins)) {
			plugin.advance(amount, events);
		}
		
		// Terrain and plugins keep advancing while paused; only the hulk expiry and the edge push
		// below stop.
		if (CombatEngine.getInstance().isPaused()) return;
		
		float midX = (minX + maxX) / 2;
		float midY = (minY + maxY) / 2;
		
		for (Ship ship : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			Vector2f location = ship.getLocation();
			// A hulk expires once it is more than HULK_MARGIN past any edge; with maxX 1000, a
			// hulk at x 1601 expires and one at 1600 does not.
			if (ship.isHulk() && (location.x + HULK_MARGIN < minX || location.x - HULK_MARGIN > maxX ||
					location.y + HULK_MARGIN < minY || location.y - HULK_MARGIN > maxY)) {
				ship.expire();
			}
			// Ships that ignore map bounds, retreating ships with the travel drive on, and all
			// hulks skip the edge push.
			if (ship.isIgnoresMapBounds()) continue;
			if (ship.isRetreating() && ship.isTravelDriveOn()) continue;
			if (ship.isHulk()) continue;
			// The push zone starts 200 units inside each edge; with maxX 1000, a ship at x 801 is
			// pushed.
			float margin = 200;
			
			if (location.x < minX + margin || location.x > maxX - margin ||
					(location.y < minY + margin) || (location.y > maxY - margin)) {
				
				AIUtils.steerInside(location, this);
				
				// The direction is a unit vector from the ship to the map's centre.
				Vector2f direction = Utils.normalize(Utils.offsetToCenter(ship.getLocation(), new Vector2f(midX, midY)));
				
				// The push per second is the larger of max speed and twice the acceleration, but
				// at least 25; max speed 100 with acceleration 80 gives 160. A ship with disabled
				// engines uses its current speed instead, floored at 25.
				float accel = Math.max(ship.getMaxSpeed(), ship.getAcceleration() * 2);
				accel = Math.max(accel, 25);
				
				if (ship.isEngineDisabled()) {
					accel = Math.max(25, ship.getVelocity().length());
				}
				
				// Scaling by the frame time turns the push into an acceleration. The sum is
				// written back into the ship's own velocity vector.
				direction.scale(accel * amount);
				Vector2f.add(new Vector2f(ship.getVelocity()), direction, ship.getVelocity());
				
				float speed = ship.getVelocity().length();
				// At or above max speed (or 25 if that is higher), speed is cut by twice the push
				// but not below max speed. Speed 200, max 150, push 160, amount 0.1 gives a cut of
				// 32, leaving 168. The floor of 25 keeps speed above zero for the division.
				if (speed >= Math.max(ship.getMaxSpeed(), 25)) {
					float reduce2 = accel * 2f * amount;
					if (speed - reduce2 < ship.getMaxSpeed()) {
						reduce2 = speed - ship.getMaxSpeed();
					}
					ship.getVelocity().scale((speed - reduce2) / speed);
				}
				
				// Listeners fire on every unpaused frame the ship stays in the push zone, not once
				// per crossing.
				for (BoundsListener listener : boundsListeners) {
					listener.shipReachedMapBounds(ship);
				}
			}
		}
	}
	
	
	/**
	 * Is the entity inside the map boundaries?
	 */
	public boolean isOnMap(CollidableEntity entity) {
		return isInside(entity.getLocation());
	}
	
	/**
	 * Is this location inside the map boundaries?
	 */
	public boolean isInside(Vector2f location) {
		// Points exactly on an edge count as inside.
		if (location.x < minX) return false;
		if (location.x > maxX) return false;
		if (location.y < minY) return false;
		if (location.y > maxY) return false;
		
		return true;
	}
	
	/**
	 * A location is clamped so that the extent given by the half sizes may reach EDGE_MARGIN past
	 * an edge. With minX -1000, halfWidth 300 and x -1000, x becomes -800, putting the left extent
	 * at -1100.
	 */
	public void clampToBounds(Vector2f location, float halfWidth, float halfHeight) {
		if (minX + halfWidth> location.x + EDGE_MARGIN) {
			location.x = minX + halfWidth - EDGE_MARGIN;
		}
		if (minY + halfHeight > location.y + EDGE_MARGIN) {
			location.y = minY + halfHeight - EDGE_MARGIN;
		}
		
		if (maxX - halfWidth < location.x - EDGE_MARGIN) {
			location.x = maxX - halfWidth + EDGE_MARGIN;
		}
		if (maxY - halfHeight < location.y - EDGE_MARGIN) {
			location.y = maxY - halfHeight + EDGE_MARGIN;
		}
	}
	
	/**
	 * Is the entity outside the map boundaries?
	 */
	public boolean isOutside(CollidableEntity entity) {
		float x = entity.getLocation().x;
		float y = entity.getLocation().y;
		
		// Edge points count as inside, matching isInside.
		if (x > maxX || x < minX || y > maxY || y < minY) return true;
		return false;
	}
	
	/**
	 * Is the entity outside of the map boundaries? A distance from the edge can be specified.
	 * If margin is positive, regions just outside of the actual map area are still considered inside.
	 */
	public boolean isOutsideWithMargin(CollidableEntity entity, float margin) {
		
		float x = entity.getLocation().x;
		float y = entity.getLocation().y;
		
		// With margin 500 and maxX 1000, x 1400 still counts as inside; a negative margin shrinks
		// the area instead.
		if (x > maxX + margin || x < minX - margin || y > maxY + margin || y < minY - margin) return true;
		
		return false;
	}
	
	/**
	 * Adds a battle objective at the location, with a name and an importance value.
	 */
	public void addObjective(float x, float y, String name, BattleObjectiveAPI.Importance importance) {
		// This only queues the objective; it is created when flush runs.
		spawners.add(new ObjectiveSpawner(x, y, name, importance));
	}
	
	/**
	 * Spawns a cloud with the given radius at the location when the map is flushed.
	 */
	public void addCloud(float x, float y, float radius) {
		spawners.add(new CloudSpawner(x, y, radius));
	}
	
	/**
	 * Adds a planet with the specified sprite id at the specific x/y location.
	 */
	public void addPlanet(float x, float y, String planetSpec, float radius, float angle) {
		// This overload leaves the planet's background flag false.
		spawners.add(new PlanetSpawner(new Vector2f(x, y), planetSpec, radius, angle));
	}
	
	/**
	 * Adds a planet with the specified sprite id at the specific x/y location.
	 */
	public void addPlanet(float x, float y, String planetSpec, float radius, float angle, boolean isAboveParticles) {
		// The isAboveParticles value is passed on as the planet's background flag.
		spawners.add(new PlanetSpawner(new Vector2f(x, y), planetSpec, radius, angle, isAboveParticles));
	}
	

	/**
	 * Adds a combat planet based on a planet from the campaign, copying its
	 * graphics spec and light color.
	 * @param planet	has to be an instance of @link CampaignPlanet
	 */
	public void addCampaignPlanet(float x, float y, PlanetAPI planet, float radius, float angle, boolean isAboveParticles) {
		// The cast to CampaignPlanet happens in PlanetSpawner.spawn, so a planet of another type
		// fails during flush, not here.
		spawners.add(new PlanetSpawner(new Vector2f(x, y), planet, radius, angle, isAboveParticles));
	}
	
	
	/**
	 * A plugin added after flush has run never gets init from this class.
	 */
	public void addPlugin(TerrainPlugin plugin) {
		plugins.add(plugin);
	}
	
	/**
	 * Returns the live list, so changes made by callers alter what the map iterates.
	 */
	public List<TerrainPlugin> getPlugins() {
		return plugins;
	}
	
	/**
	 * Adds a terrain object, which gets initialized on flush and advanced every frame.
	 */
	public void addTerrain(Terrain terrain) {
		// Terrain added after flush is advanced but never initialized here.
		terrains.add(terrain);
	}
	
	

	public float getWidth() {
		return maxX - minX;
	}

	public float getHeight() {
		return maxY - minY;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}


	/**
	 * Deferred creation work, run in insertion order by flush.
	 */
	private interface Spawner {
		void spawn();
	}
	
	
	private class ObjectiveSpawner implements Spawner {
		private Vector2f location;
		private String name;
		private BattleObjectiveAPI.Importance importance;
		
		private ObjectiveSpawner(float x, float y, String name, BattleObjectiveAPI.Importance importance) {
			location = new Vector2f(x, y);
			this.name = name;
			this.importance = importance;
		}

		public void spawn() {
			CombatEngine.getInstance().addObject(new BattleObjective(name, location, importance));
		}
	}
	
	private class CloudSpawner implements Spawner {
		private Vector2f location;
		private float radius;
		
		private CloudSpawner(float x, float y, float radius) {
			location = new Vector2f(x, y);
			this.radius = radius;
		}
		
		public void spawn() {
			CombatEngine.getInstance().getCloudSystem().spawnCloud(location, radius);
		}
	}
	
	private class PlanetSpawner implements Spawner {
		private Vector2f location;
		private String planetSpec;
		private float radius;
		private float angle;
		/**
		 * Passed to Planet.setBackgroundPlanet when the planet spawns.
		 */
		private boolean backgroundPlanet = false;
		
		/**
		 * When non-null, this takes precedence over planetSpec in spawn.
		 */
		private PlanetAPI campaignPlanet = null;
		
		private PlanetSpawner(Vector2f location, String planetSpec, float radius, float angle) {
			this.location = location;
			this.planetSpec = planetSpec;
			this.radius = radius;
			this.angle = angle;
		}
		
		public PlanetSpawner(Vector2f location, PlanetAPI planet, float radius, float angle, boolean backgroundPlanet) {
			this.location = location;
			this.campaignPlanet = planet;
			this.radius = radius;
			this.angle = angle;
			this.backgroundPlanet = backgroundPlanet;
		}

		public PlanetSpawner(Vector2f location, String planetSpec, float radius, float angle, boolean backgroundPlanet) {
			this.location = location;
			this.planetSpec = planetSpec;
			this.radius = radius;
			this.angle = angle;
			this.backgroundPlanet = backgroundPlanet;
		}
		
		public void spawn() {
			Planet planet;
			if (campaignPlanet != null) {
				// Works on a clone of the campaign planet's spec rather than the spec itself, and
				// takes its light colour as an override.
				planet = new Planet(((CampaignPlanet)campaignPlanet).getGraphics().getPlanetSpec().clone(), radius, angle, location);
				planet.setLightColorOverride(((CampaignPlanet)campaignPlanet).getLightColor());
			} else {
				planet = new Planet(planetSpec, radius, angle, location);
			}
			planet.setBackgroundPlanet(backgroundPlanet);
			CombatEngine.getInstance().addObject(planet);
		}
	}
	
	public enum Side {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	}
	
	/**
	 * Called from advance on each unpaused frame that a ship sits inside the edge push zone.
	 */
	public interface BoundsListener {
		void shipReachedMapBounds(Ship ship);
	}
}
