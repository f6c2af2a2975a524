/*
 * Holds one battle as a singleton that is made on first request. Its objects live in an
 * ObjectRepository; beside it are the fleet managers keyed by owner, a fog of war per side, the
 * triggers, the particle systems and the AI lookup grids. Adds and removes are queued and then
 * applied by executeAdds and executeRemoves, which also keep the layered renderer in step. Each
 * advance applies them first, always runs the non-pausable animations and the map, and, unless the
 * battle is paused, moves entities, wings, grids, collisions, fleets, triggers, effects,
 * corner-cheese ages and fog before removing the expired and checking for victory. setCombatMap
 * must come before grids, fog or deployAll are used, since they read the map's bounds.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.anim.BaseAnimation;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.campaign.BackgroundAndStars;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionChecker;
import com.fs.starfarer.combat.collision.CollisionGrid;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.BeamEntityImpl;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.CombatNebula;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.combat.triggers.MapTrigger;
import com.fs.starfarer.renderers.damage.DebrisParticleSystem;
import com.fs.starfarer.renderers.damage.ExplosionSystem;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

/**
 * The battle: every object in it, the map, the fleets of both sides, the fog of war and the
 * mission's triggers. Objects added or removed during a frame join or leave at the next
 * executeAdds/executeRemoves. Each frame the objects move, collide and expire, the fleets are
 * commanded, and the whole is drawn layer by layer through the viewport.
 */
public class CombatEngine implements CombatEngineAPI, BattleMap.BoundsListener {

	/**
	 * How long a ship pushed back from the map's edge stays a "corner cheese" target, seen
	 * through the fog by everyone; the very recent ones are those of the last second.
	 */
	public static final float CORNER_CHEESE_TIME = 10f;
	public static final float VERY_RECENT_CORNER_CHEESE_TIME = 1f;

	/**
	 * Each grid cell is 1000 units across, and every grid reaches 4000 units past each map edge so
	 * that objects a little off the map still fall in it. For example, a map from x -5000 to 5000
	 * gives a grid from -9000 to 9000, which is eighteen cell widths.
	 */
	private static final float GRID_CELL_SIZE = 1000f;
	private static final float GRID_MARGIN = 4000f;
	/**
	 * This is the margin removeExpiredAndRetreated passes to map.isOutsideWithMargin before it
	 * takes a retreating ship out.
	 */
	private static final float RETREAT_MARGIN = 1000f;
	/**
	 * The lifetime in seconds of a hit particle when the caller gives no duration.
	 */
	private static final float HIT_PARTICLE_DURATION = 0.5f;

	private static CombatEngine instance;

	/**
	 * The background is static, so it outlives destroyInstance and carries over into the battles
	 * that follow. It stays null until replaceBackground or setDefaultBackground is called.
	 */
	private static BackgroundAndStars background;

	public static CombatEngine getInstance() {
		// The engine is created lazily on the first call, so the constructor's viewport takes the
		// screen size at that moment.
		if (instance == null) instance = new CombatEngine();
		return instance;
	}

	/**
	 * Drops the battle; the next getInstance() starts an empty one.
	 */
	public static void destroyInstance() {
		instance = null;
	}

	/**
	 * The background kept for the battles to come; a null sprite gives the default one.
	 */
	public static void replaceBackground(String spriteName, boolean hyperspace) {
		// Every call makes a new BackgroundAndStars, so a sprite replaced earlier never carries
		// over into the next one.
		background = new BackgroundAndStars(hyperspace);
		background.replaceBackground(spriteName);
	}

	public static void setDefaultBackground(boolean hyperspace) {
		background = new BackgroundAndStars(hyperspace);
	}

	public static BackgroundAndStars getBackground() {
		return background;
	}

	private ObjectRepository objects = new ObjectRepository();
	/**
	 * These queues let code that runs during a frame's loops add or remove objects without
	 * changing the lists being walked. executeAdds and executeRemoves drain them.
	 */
	private List<Object> toAdd = new ArrayList<Object>();
	private List<Object> toRemove = new ArrayList<Object>();
	private LayeredRenderer<CombatEngineLayers, CombatViewport> renderer =
			new LayeredRenderer<CombatEngineLayers, CombatViewport>(CombatEngineLayers.class);

	/**
	 * The LinkedHashMap keeps the order of the addFleet calls. Every loop over the sides, and the
	 * "first other side" that getEnemyFleetManager returns, follows that order.
	 */
	private Map<Integer, CombatFleetManager> fleetManagers = new LinkedHashMap<Integer, CombatFleetManager>();
	/**
	 * getFogOfWar makes each fog on demand, and setCombatMap clears them all.
	 */
	private Map<Integer, FogOfWar> fogs = new HashMap<Integer, FogOfWar>();
	private List<MapTrigger> triggers = new ArrayList<MapTrigger>();
	private Map<Integer, Float> fleetStrengths = new HashMap<Integer, Float>();
	/**
	 * Maps each ship to the seconds since it last reached the map bounds. The insertion order
	 * keeps the sets from getCornerCheeseTargets in the order in which ships were first entered.
	 */
	private Map<Ship, Float> cornerCheese = new LinkedHashMap<Ship, Float>();

	private BattleMap map;
	private CombatNebula nebula;
	private CombatViewport viewport;
	private CombatHud combatUI;
	private CollisionChecker collisionChecker = new CollisionChecker(this);
	/**
	 * updateAiGrids replaces these every frame, so a caller that keeps a grid across frames is
	 * holding an out-of-date one.
	 */
	private CollisionGrid aiGridShips;
	private CollisionGrid aiGridMissiles;
	private CollisionGrid aiGridAsteroids;

	private DynamicParticleGroup smoothParticles = new DynamicParticleGroup();
	private DynamicParticleGroup smokeParticles = new DynamicParticleGroup();
	private DynamicParticleGroup smokyContrailParticles = new DynamicParticleGroup();
	private DynamicParticleGroup glowyContrailParticles = new DynamicParticleGroup();
	private ContrailEngine contrailEngine = new ContrailEngine();
	private DebrisParticleSystem debrisSystem = new DebrisParticleSystem();
	private ExplosionSystem explosionSystem = new ExplosionSystem();
	private List<BaseAnimation> animations = new ArrayList<BaseAnimation>();
	private List<BaseAnimation> nonPausableAnimations = new ArrayList<BaseAnimation>();

	private BattleCreationContext context;
	private boolean hyperspaceMode = false;
	private Color backgroundGlowColor;
	private float planetBgWidth = 2048, planetBgHeight = 2048;
	/**
	 * Nothing in this class changes playerId, so the player's side is always owner 0 here.
	 */
	private int playerId = 0;
	private boolean paused = false;
	private boolean combatOver = false;
	private int winner = -1;
	/**
	 * Counts down to the next fog visibility update. Because it starts at 0, the first advanceFog
	 * updates at once.
	 */
	private float fogTimer = 0;

	private CombatEngine() {
		viewport = new CombatViewport(0, 0, StarfarerSettings.getScreenWidth(), StarfarerSettings.getScreenHeight());
	}

	public void setContext(BattleCreationContext context) {
		this.context = context;
	}

	public BattleCreationContext getContext() {
		return context;
	}

	public void setHyperspaceMode() {
		hyperspaceMode = true;
	}

	/**
	 * Takes the map: its nebula, the fog of war of each side, and the map's own objectives,
	 * clouds, planets, terrain and plugins, which join the battle now.
	 */
	public void setCombatMap(BattleMap map) {
		this.map = map;
		map.addBoundsListener(this);
		nebula = new CombatNebula(map);
		// Fogs built for an earlier map are dropped, and getFogOfWar builds new ones against this
		// map the first time each is asked for.
		fogs.clear();
		// The grids are built here from the map's bounds, so the getAiGrid getters return non-null
		// values before the first frame has run.
		aiGridShips = createGrid();
		aiGridMissiles = createGrid();
		aiGridAsteroids = createGrid();
		map.flush();
	}

	public BattleMap getCombatMap() {
		return map;
	}

	/**
	 * The nebula, which also takes the clouds the map spawns.
	 */
	public CombatNebula getCloudSystem() {
		return nebula;
	}

	public void setBackgroundGlowColor(Color backgroundGlowColor) {
		this.backgroundGlowColor = backgroundGlowColor;
	}

	public Color getBackgroundGlowColor() {
		return backgroundGlowColor;
	}

	public void setPlanetBgWidth(float planetBgWidth) {
		this.planetBgWidth = planetBgWidth;
	}

	public void setPlanetBgHeight(float planetBgHeight) {
		this.planetBgHeight = planetBgHeight;
	}

	public void addFleet(DeploymentGroup fleet, FleetGoal goal) {
		// A second fleet with the same id replaces the earlier manager. Because it is a
		// LinkedHashMap, the new manager keeps the old one's place in the order.
		fleetManagers.put(fleet.getId(), new CombatFleetManager(fleet, goal));
	}

	public CombatFleetManager getFleetManager(int owner) {
		return fleetManagers.get(owner);
	}

	/**
	 * The first side that is not the owner's.
	 */
	public CombatFleetManager getEnemyFleetManager(int owner) {
		for (CombatFleetManager manager : fleetManagers.values()) {
			// With two sides this returns the other one; with only the owner's side, or none, it
			// returns null.
			if (manager.getOwner() != owner) return manager;
		}
		return null;
	}

	public CombatFleetManager getPlayerFleetManager() {
		return getFleetManager(playerId);
	}

	public CombatFleetManager getEnemyFleetManager() {
		return getEnemyFleetManager(playerId);
	}

	public CombatTaskManager getTaskManager(int owner, boolean ally) {
		CombatFleetManager manager = getFleetManager(owner);
		if (manager == null) return null;
		return manager.getTaskManager(ally);
	}

	public CombatTaskManager getPlayerTaskManager() {
		return getTaskManager(playerId, false);
	}

	public CombatTaskManager getEnemyTaskManager() {
		// Unlike getTaskManager(int, boolean), this looks up the first side that is not the
		// player's instead of a fixed owner id.
		CombatFleetManager manager = getEnemyFleetManager();
		if (manager == null) return null;
		return manager.getTaskManager(false);
	}

	/**
	 * Each side's strength is the deployment points of its whole fleet.
	 */
	public void computeFleetStrengths() {
		// Clearing first means a side that is no longer present keeps no old value. The figures
		// are a snapshot of whole fleets and stay as they are until this is called again, however
		// many ships are lost.
		fleetStrengths.clear();
		for (CombatFleetManager manager : fleetManagers.values()) {
			fleetStrengths.put(manager.getOwner(), (float) manager.getFleet().getTotalDeploymentPoints());
		}
	}

	public float getFleetStrength(int owner) {
		Float strength = fleetStrengths.get(owner);
		// A side that has not been measured, or is unknown, counts as 0.
		if (strength == null) return 0;
		return strength;
	}

	public void addTrigger(MapTrigger trigger) {
		triggers.add(trigger);
	}

	public int getPlayerId() {
		return playerId;
	}

	/**
	 * The player's flagship while it is in the battle.
	 */
	public Ship getPlayerShip() {
		CombatFleetManager manager = getPlayerFleetManager();
		if (manager == null) return null;
		for (FleetUnit unit : manager.getDeployed()) {
			// Only deployed units are searched, and wing units are skipped. A flagship still in
			// reserve, a lost flagship or a flagship that is a fighter wing therefore gives null.
			if (unit.getMember().isFlagship() && !unit.isFighterWing()) return unit.getShip();
		}
		return null;
	}

	public List<Ship> getShips() {
		return objects.getList(Ship.class);
	}

	public ObjectRepository getObjects() {
		return objects;
	}

	/**
	 * The object joins at the next executeAdds.
	 */
	public void addObject(Object object) {
		toAdd.add(object);
	}

	/**
	 * The object leaves at the next executeRemoves.
	 */
	public void removeObject(Object object) {
		toRemove.add(object);
	}

	@SuppressWarnings("unchecked")
	public void executeAdds() {
		// The queue is copied and then cleared, so objects queued while this loop runs wait for
		// the next call instead of changing the list being walked.
		List<Object> adding = new ArrayList<Object>(toAdd);
		toAdd.clear();
		for (Object object : adding) {
			// An object queued twice, or already in the battle, is skipped, so it is never added
			// to the renderer twice.
			if (objects.contains(object)) continue;
			objects.add(object);
			if (object instanceof LayeredRenderable) {
				renderer.add((LayeredRenderable<CombatEngineLayers, CombatViewport>) object);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void executeRemoves() {
		List<Object> removing = new ArrayList<Object>(toRemove);
		toRemove.clear();
		for (Object object : removing) {
			// When remove reports false, nothing else is done. An object queued twice therefore
			// leaves the renderer and has cleanup run only once.
			if (!objects.remove(object)) continue;
			if (object instanceof LayeredRenderable) {
				renderer.remove((LayeredRenderable<CombatEngineLayers, CombatViewport>) object);
			}
			if (object instanceof CollidableEntity) {
				((CollidableEntity) object).setWasRemoved(true);
			}
			if (object instanceof BaseEntity) ((BaseEntity) object).cleanup();
		}
	}

	/**
	 * An object in the battle, a deployed fleet unit, or a fighter wing with a fighter left.
	 */
	public boolean isInPlay(Object object) {
		// A unit counts as in play while it is in its side's deployed list, which
		// CombatFleetManager.advance prunes once per frame.
		if (object instanceof FleetUnit) {
			FleetUnit unit = (FleetUnit) object;
			CombatFleetManager manager = getFleetManager(unit.getOwner());
			return manager != null && manager.getDeployed().contains(unit);
		}
		// This rebuilds the set of active wings on every call, scanning every ship in the battle.
		if (object instanceof FighterWing) return getActiveFighterWings().contains(object);
		return objects.contains(object);
	}

	/**
	 * The wings flying in the battle: those whose leader is in it.
	 */
	public Set<FighterWing> getActiveFighterWings() {
		Set<FighterWing> wings = new LinkedHashSet<FighterWing>();
		for (Ship ship : objects.getList(Ship.class)) {
			// Counting a wing only through its leader means each wing appears once, and a wing
			// whose leader has left the battle is absent from the set.
			if (ship.getWing() != null && ship.getWing().getLeader() == ship) wings.add(ship.getWing());
		}
		return wings;
	}

	/**
	 * The battle group of a deployed ship.
	 */
	public BattleGroup getBattleGroup(Ship ship) {
		// The original owner is used, so a ship whose owner has changed is still looked up in the
		// fleet that deployed it.
		CombatFleetManager manager = getFleetManager(ship.getOriginalOwner());
		if (manager == null) return null;
		FleetUnit unit = manager.getDeployedFleetMember(ship);
		if (unit == null) return null;
		// Unlike BattleSide.getGroupFor, this never creates a group, so a deployed unit that is in
		// no group gives null.
		for (BattleGroup group : manager.getBattleSide().getGroups()) {
			if (group.getMembers().contains(unit)) return group;
		}
		return null;
	}

	public void reportOrderGiven(int side, BattleOrder order) {
		// Only the player's side's orders are shown, and only when the HUD and its message widget
		// exist.
		if (side == playerId && combatUI != null && combatUI.getMessageWidget() != null) {
			combatUI.getMessageWidget().addMessage(order.getDescription());
		}
	}

	public FogOfWar getFogOfWar(int owner) {
		FogOfWar fog = fogs.get(owner);
		// Without a map no fog can be built, so this returns null and caches nothing.
		if (fog == null && map != null) {
			fog = new FogOfWar(map, owner);
			fogs.put(owner, fog);
		}
		return fog;
	}

	public FogOfWar getPlayerPOVFog() {
		return getFogOfWar(playerId);
	}

	/**
	 * A ship near the edge is pushed back in, and everyone sees it for a while.
	 */
	public void shipReachedMapBounds(Ship ship) {
		// put resets the age to 0 every time a ship reaches the bounds, so a ship that keeps
		// touching the edge stays a target. advance makes the ages grow.
		cornerCheese.put(ship, 0f);
	}

	public Set<Ship> getRecentCornerCheeseTargets() {
		return getCornerCheeseTargets(CORNER_CHEESE_TIME);
	}

	public Set<Ship> getVeryRecentCornerCheeseTargets() {
		return getCornerCheeseTargets(VERY_RECENT_CORNER_CHEESE_TIME);
	}

	private Set<Ship> getCornerCheeseTargets(float maxAge) {
		Set<Ship> result = new LinkedHashSet<Ship>();
		for (Map.Entry<Ship, Float> entry : cornerCheese.entrySet()) {
			// Because the test is <=, a ship aged exactly at the limit still counts. For example,
			// an age of 0.6 s is in both sets, while an age of 3.0 s is only in the recent set.
			if (entry.getValue() <= maxAge) result.add(entry.getKey());
		}
		return result;
	}

	public CollisionGrid getAiGridShips() {
		return aiGridShips;
	}

	public CollisionGrid getAiGridMissiles() {
		return aiGridMissiles;
	}

	public CollisionGrid getAiGridAsteroids() {
		return aiGridAsteroids;
	}

	public CollisionChecker getCollisionChecker() {
		return collisionChecker;
	}

	public CombatViewport getViewport() {
		return viewport;
	}

	public CombatHud getCombatUI() {
		return combatUI;
	}

	public void setCombatUI(CombatHud combatUI) {
		this.combatUI = combatUI;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public DynamicParticleGroup getSmoothParticles() {
		return smoothParticles;
	}

	public DynamicParticleGroup getSmokeParticles() {
		return smokeParticles;
	}

	public DynamicParticleGroup getSmokyContrailParticles() {
		return smokyContrailParticles;
	}

	public DynamicParticleGroup getGlowyContrailParticles() {
		return glowyContrailParticles;
	}

	/** The trails that missiles leave. */
	public ContrailEngine getContrailEngine() {
		return contrailEngine;
	}

	public DebrisParticleSystem getDebrisSystem() {
		return debrisSystem;
	}

	public ExplosionSystem getExplosionSystem() {
		return explosionSystem;
	}

	public void addHitParticle(Vector2f location, Vector2f velocity, float size, float brightness, Color color) {
		addHitParticle(location, velocity, size, brightness, HIT_PARTICLE_DURATION, color);
	}

	/**
	 * A glowing particle that fades out over the duration.
	 */
	public void addHitParticle(Vector2f location, Vector2f velocity, float size, float brightness, float duration, Color color) {
		// The alpha is the colour's alpha scaled by brightness and clamped to 0..255. For example,
		// an alpha of 200 with brightness 1.5 gives 300, which is clamped to 255, and with
		// brightness 0.5 it gives 100.
		int alpha = (int) Math.max(0, Math.min(255, color.getAlpha() * brightness));
		SmoothParticle particle = new SmoothParticle(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha), size);
		particle.setPos(location.x, location.y);
		particle.setVel(velocity.x, velocity.y);
		particle.setMaxAge(duration);
		smoothParticles.add(particle);
	}

	/**
	 * Advanced with the battle; stops while it is paused.
	 */
	public void addAnimation(BaseAnimation animation) {
		animations.add(animation);
	}

	/**
	 * Advanced even while the battle is paused.
	 */
	public void addNonPausableAnimation(BaseAnimation animation) {
		nonPausableAnimations.add(animation);
	}

	public boolean isCombatOver() {
		return combatOver;
	}

	/**
	 * The side that won, or -1 while the battle goes on.
	 */
	public int getWinner() {
		return winner;
	}

	public void endCombat(int winner) {
		// Only the first call counts; any winner given later is ignored.
		if (combatOver) return;
		combatOver = true;
		this.winner = winner;
	}

	/**
	 * Both sides deploy what they brought.
	 */
	public void deployFleets() {
		for (CombatFleetManager manager : fleetManagers.values()) {
			manager.deployAll();
		}
		// The ships deployAll queued join at once, so they are in play before the first frame.
		executeAdds();
	}

	public void advance(float amount, EventList events) {
		// The non-pausable animations, the queue flushes and the map's input run before the pause
		// check, so they keep working while the battle is paused.
		advanceAnimations(nonPausableAnimations, amount);
		// Removals are applied before adds, so an object queued for both in the same frame ends up
		// in the battle.
		executeRemoves();
		executeAdds();
		if (map != null) {
			map.processInputPreCore(amount, events);
			map.advance(amount, events);
		}
		// Everything below is frozen while paused, including expiry, retreat removal and the
		// victory check.
		if (paused) return;

		Profiler.begin("CombatEngine.advance()");

		for (BaseEntity entity : objects.getList(BaseEntity.class)) {
			entity.advance(amount);
		}
		for (BeamEntityImpl beam : objects.getList(BeamEntityImpl.class)) {
			beam.advance(amount);
		}
		// This collects every wing that has any ship in the battle, not only those whose leader is
		// present. The set makes each wing advance once per frame, however many fighters it has.
		Set<FighterWing> wings = new LinkedHashSet<FighterWing>();
		for (Ship ship : objects.getList(Ship.class)) {
			if (ship.getWing() != null) wings.add(ship.getWing());
		}
		for (FighterWing wing : wings) {
			wing.advance(amount);
		}
		// The grids are rebuilt after this frame's movement, so the fleet managers, admirals and
		// task managers advanced below look up current positions.
		updateAiGrids();
		collisionChecker.advance(amount);

		for (CombatFleetManager manager : fleetManagers.values()) {
			manager.advance(amount);
		}
		for (MapTrigger trigger : triggers) {
			trigger.advance(amount);
		}
		if (nebula != null) nebula.advance(amount);

		smoothParticles.advance(amount);
		smokeParticles.advance(amount);
		smokyContrailParticles.advance(amount);
		glowyContrailParticles.advance(amount);
		contrailEngine.advance(amount);
		debrisSystem.advance(amount);
		explosionSystem.advance(amount);
		advanceAnimations(animations, amount);

		// Each age grows by the frame time, and entries older than CORNER_CHEESE_TIME are then
		// dropped. After a frame, no entry is older than 10 s.
		for (Map.Entry<Ship, Float> entry : cornerCheese.entrySet()) {
			entry.setValue(entry.getValue() + amount);
		}
		cornerCheese.values().removeIf(age -> age > CORNER_CHEESE_TIME);

		if (map != null) advanceFog(amount);

		// The fleet managers have already advanced, so a ship removed here leaves its side's
		// deployed list on the next frame. checkForVictory sees the deployed lists as they stand
		// now.
		removeExpiredAndRetreated();
		checkForVictory();
		Profiler.end();
	}

	/**
	 * Each side's view of the battle is brought up to date four times a second.
	 */
	private void advanceFog(float amount) {
		// Every side updates its visibility in the same frame once the timer reaches 0, and the
		// timer is then set back to 0.25 with any overshoot dropped. For example, with 0.1 s
		// frames the timer reads -0.1 (update, reset), then 0.15, 0.05, -0.05 (update), so updates
		// fall on every fourth frame.
		fogTimer -= amount;
		for (CombatFleetManager manager : fleetManagers.values()) {
			FogOfWar fog = getFogOfWar(manager.getOwner());
			if (fogTimer <= 0) fog.updateVisibility();
			// Unlike the visibility update, fog.advance runs on every frame.
			fog.advance(amount);
		}
		if (fogTimer <= 0) fogTimer = 0.25f;
	}

	private void advanceAnimations(List<BaseAnimation> list, float amount) {
		// The loop walks a copy, so finished animations can be removed from the list. An animation
		// gets its last advance in the frame in which it reports done.
		for (BaseAnimation animation : new ArrayList<BaseAnimation>(list)) {
			animation.advance(amount);
			if (animation.isDone()) list.remove(animation);
		}
	}

	private CollisionGrid createGrid() {
		return new CollisionGrid(map.getMinX() - GRID_MARGIN, map.getMaxX() + GRID_MARGIN,
				map.getMinY() - GRID_MARGIN, map.getMaxY() + GRID_MARGIN, GRID_CELL_SIZE);
	}

	/**
	 * The grids the AI looks up nearby ships, missiles and asteroids in, built afresh each frame.
	 */
	private void updateAiGrids() {
		if (map == null) return;
		aiGridShips = createGrid();
		aiGridMissiles = createGrid();
		aiGridAsteroids = createGrid();
		for (CollidableEntity entity : objects.getList(CollidableEntity.class)) {
			// Each entity is entered as a square whose side is twice its collision radius.
			// Collidables that are not ships, missiles or asteroids go into no grid.
			float size = entity.getCollisionRadius() * 2f;
			if (entity instanceof Ship) {
				aiGridShips.addObject(entity, entity.getLocation(), size, size);
			} else if (entity instanceof Missile) {
				aiGridMissiles.addObject(entity, entity.getLocation(), size, size);
			} else if (entity instanceof Asteroid) {
				aiGridAsteroids.addObject(entity, entity.getLocation(), size, size);
			}
		}
	}

	/**
	 * Expired objects leave, and so do ships that retreated past the edge of the map.
	 */
	private void removeExpiredAndRetreated() {
		for (CollidableEntity entity : objects.getList(CollidableEntity.class)) {
			// Expiry is tested first, so an expired ship is removed for that reason whether or not
			// it is retreating.
			if (entity.isExpired()) {
				removeObject(entity);
			} else if (entity instanceof Ship && ((Ship) entity).isRetreating() && map != null
					&& map.isOutsideWithMargin(entity, RETREAT_MARGIN)) {
				removeObject(entity);
			}
		}
		// The removals are applied now instead of waiting for the next frame, so objects that
		// expired are gone before rendering.
		executeRemoves();
	}

	/**
	 * A side with nothing left to fight, deployed or in reserve, has lost.
	 */
	private void checkForVictory() {
		// A battle with fewer than two sides never ends here, and a battle that is already over is
		// not decided again.
		if (combatOver || fleetManagers.size() < 2) return;
		for (CombatFleetManager manager : fleetManagers.values()) {
			// The first side, in fleet order, found with nothing deployed and nothing in reserve
			// loses. If both sides empty in the same frame, the one added first loses.
			if (manager.getDeployed().isEmpty() && manager.getReserves().isEmpty()) {
				CombatFleetManager other = getEnemyFleetManager(manager.getOwner());
				endCombat(other.getOwner());
				return;
			}
		}
	}

	/**
	 * Draws the background, the nebula and every object, layer by layer, in world coordinates.
	 */
	public void render(CombatViewport viewport) {
		Profiler.begin("CombatEngine.render()");
		// Drawing order decides overlap: the nebula's lower part, the layered objects, the
		// contrails, the particle groups, debris and explosions, then the nebula's upper part,
		// each drawn over what came before.
		if (nebula != null) nebula.renderBelow(viewport);
		renderer.render(viewport);
		contrailEngine.render(viewport.getAlphaMult());
		smokeParticles.render(0, 0);
		smokyContrailParticles.render(0, 0);
		glowyContrailParticles.render(0, 0);
		smoothParticles.render(0, 0);
		debrisSystem.render();
		explosionSystem.render();
		if (nebula != null) nebula.renderAbove(viewport);
		// The map draws last, over everything else in the battle.
		if (map != null) map.onViewportRender(viewport);
		Profiler.end();
	}
}
