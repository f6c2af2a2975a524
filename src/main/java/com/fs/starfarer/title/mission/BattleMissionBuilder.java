/*
 * Gathers everything a battle needs (fleets per side, map terrain, objectives, triggers,
 * background settings and briefing lines) through MissionDefinitionAPI calls, then hands it all to
 * the combat engine in load(). The spec constructor lets the spec's plugin fill the builder by
 * calling defineMission(this). Each side's fleet lives in a FleetEntry, and initFleet must run for
 * a side before members, taglines, goals or crash-mothballed entries are used, because those
 * methods read the entry directly. load() sets the engine's map, then adds the fleets and their AI
 * and bonuses, computes strengths, and registers map triggers last.
 */
package com.fs.starfarer.title.mission;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.campaign.fleet.CrewComposition;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.DeploymentGroup;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.admiral.AdmiralAI;
import com.fs.starfarer.combat.map.AsteroidField;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.map.TerrainPlugin;
import com.fs.starfarer.combat.triggers.MapTrigger;
import com.fs.starfarer.combat.triggers.ShipLossDefeatTrigger;
import com.fs.starfarer.loading.ShipNameStore;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class BattleMissionBuilder implements MissionDefinitionAPI
{
	private static Logger log = Logger.getLogger(BattleMissionBuilder.class);
	
	/**
	 * Starts with all four arguments null; whatever context is held when load() runs is the one
	 * the engine receives.
	 */
	private BattleCreationContext context = new BattleCreationContext (null, null, null, null);
	private Color backgroundGlowColor = null;
	
	/**
	 * One entry per side; a later initFleet for the same side replaces the entry along with its
	 * members.
	 */
	private Map<FleetSide, FleetEntry> fleets = new HashMap<FleetSide, FleetEntry>();
	private List<String> briefingItems = new ArrayList<String>();
	
	private MissionSpec spec;
	
	private String backgroundSpriteName = null;
	/**
	 * Both default to 2048 and are copied to the engine in load() unless setPlanetBgSize changes
	 * them first.
	 */
	private float planetBgWidth = 2048, planetBgHeight = 2048;
	
	private BattleMap map = new BattleMap();
	private List<MapTrigger> mapTriggers = new ArrayList<MapTrigger>();
	/**
	 * Plugins are held here and only attached to the map inside load(), so additions made after
	 * load() do not reach that battle; addPlugin wraps per-frame combat plugins into this list.
	 */
	private List<TerrainPlugin> triggers = new ArrayList<TerrainPlugin>();
	
	/**
	 * Applied to every side's fleet manager in applyFleetSettings.
	 */
	private boolean aiWantsToFight = false;
	
	private boolean hyperspaceMode = false;
	
	public void load() 
	{
		// Dropping the current engine instance before getInstance means this load configures a new
		// engine rather than the previous battle's.
		CombatEngine.destroyInstance();
		CombatEngine engine = CombatEngine.getInstance();
		
		engine.setContext(context);
		
		if (hyperspaceMode) {
			engine.setHyperspaceMode();
		}

		
		if (backgroundSpriteName != null)
			CombatEngine.replaceBackground(backgroundSpriteName, hyperspaceMode);
		else
			CombatEngine.setDefaultBackground(hyperspaceMode);
		

		for (TerrainPlugin trigger : triggers)
			map.addPlugin(trigger);
			
		
		engine.setCombatMap(map);
		engine.setBackgroundGlowColor(backgroundGlowColor);
		engine.setPlanetBgWidth(planetBgWidth);
		engine.setPlanetBgHeight(planetBgHeight);
		
		// Fleets are added after the map is set, strengths are computed only once fleets exist,
		// and map triggers are registered after both.
		applyFleetSettings();
		engine.computeFleetStrengths();
		
		for (MapTrigger trigger : mapTriggers)
			engine.addTrigger(trigger);
	}
	
	
	/**
	 * Per-side setup: commandBonus goes to the fleet manager's task manager fetched with false,
	 * altCommandBonus to the one fetched with true, and commander defaults to a new Person.
	 */
	private class FleetEntry {
		DeploymentGroup fleet;
		FleetGoal goal;
		boolean playerAdmiral = false;
		int commandBonus = 0;
		List<FleetMemberAPI> crashMothballed = new ArrayList<FleetMemberAPI>();
		public int altCommandBonus;
		public Person commander = new Person();
	}
	
	public BattleCreationContext getContext() {
		return context;
	}

	public void setContext(BattleCreationContext context) {
		this.context = context;
	}

	public void setBackgroundGlowColor(Color color) {
		this.backgroundGlowColor = color;
	}

	@Override
	public void setCrashMothballed(FleetSide side, FleetMemberAPI member) {
		FleetEntry entry = fleets.get(side);
		// Needs a prior initFleet for this side; the member is copied into the engine's fleet
		// manager when load() runs.
		entry.crashMothballed.add(member);
	}
	
	private void applyFleetSettings() 
	{
		// The first pass registers every fleet with the engine and copies its crash-mothballed
		// members; the second pass then configures each fleet's manager.
		for (FleetEntry entry : fleets.values()) {
			CombatEngine.getInstance().addFleet(entry.fleet, entry.goal);
			CombatEngine.getInstance().getFleetManager(entry.fleet.getId()).getCrashMothballed().addAll(entry.crashMothballed);
		}
		
		for (FleetEntry entry : fleets.values()) {
			CombatFleetManager fleetManager = CombatEngine.getInstance().getFleetManager(entry.fleet.getId());
			fleetManager.setAIWillingToEngage(aiWantsToFight);
			// Player-commanded fleets get an AdmiralAI built with false, all others one built with
			// true.
			if (entry.playerAdmiral) {
				AdmiralAI admiralAI = new AdmiralAI(fleetManager, false);
				fleetManager.setAdmiralAI(admiralAI);
			} else {
				fleetManager.setAdmiralAI(new AdmiralAI(fleetManager, true));
			}

			
			// Both modifiers use the same id; with the five-argument initFleet a bonus of 3
			// becomes a flat +3 on both stats.
			fleetManager.getTaskManager(false).getCommandPointsStat().modifyFlat("command_rating_mission_bonus", entry.commandBonus);
			fleetManager.getTaskManager(true).getCommandPointsStat().modifyFlat("command_rating_mission_bonus", entry.altCommandBonus);
			
			fleetManager.setDefaultCommander(entry.commander);
		}
	}

	public void setPlanetBgSize(float width, float height) {
		this.planetBgWidth = width;
		this.planetBgHeight = height;
	}

	public BattleMissionBuilder() 
	{
	}
	
	/**
	 * defineMission runs before the sprite is read, so a sprite name the plugin set through
	 * setBackgroundSpriteName is overwritten by the spec's value, and a null spec value sends
	 * load() to the default background.
	 */
	public BattleMissionBuilder (MissionSpec spec) 
	{
		this.spec = spec;
		
		spec.getPlugin().defineMission(this);
		
		backgroundSpriteName = spec.getBackgroundSprite();
	}

	public void setBackgroundSpriteName(String backgroundSpriteName) {
		this.backgroundSpriteName = backgroundSpriteName;
	}
	
	public MissionSpec getSpec() {
		return spec;
	}

	public List<String> getBriefingItems() {
		return briefingItems;
	}
	
	/**
	 * Unlike the other side lookups, this returns null for a side with no initFleet yet.
	 */
	public PersonAPI getDefaultCommander(FleetSide side) {
		FleetEntry entry = fleets.get(side);
		if (entry == null) return null;
		return entry.commander;
	}

	public DeploymentGroup getFleet(FleetSide side) {
		FleetEntry entry = fleets.get(side);
		return entry.fleet;
	}
	
	public FleetGoal getGoal(FleetSide side) {
		FleetEntry entry = fleets.get(side);
		return entry.goal;
	}
	
	/**
	 * The false flag marks a rectangular field: the area is x, y, width, height, and asteroid
	 * sizes range from minSize to maxSize.
	 */
	public void addAsteroidField(float x, float y, float width, float height, float minSize, float maxSize, int count) {
		AsteroidField af = new AsteroidField(false);
		af.setArea(x, y, width, height);
		af.setRange(minSize, maxSize);
		af.setCount(count);
		
		
		map.addTerrain(af);
	}
	
	/**
	 * The true flag marks a ring; minInner and minOuter fill the area's third and fourth slots and
	 * maxInner and maxOuter fill the range.
	 */
	public void addRingAsteroids(float x, float y, float minInner, float minOuter, float maxInner, float maxOuter, int num) {
		AsteroidField af = new AsteroidField(true);
		af.setArea(x, y, minInner, minOuter);
		af.setRange(maxInner, maxOuter);
		af.setCount(num);
		
		map.addTerrain(af);
	}
	
	public void addNebula(float x, float y, float radius) {
		map.addCloud(x, y, radius);
	}
	
	public void setNebulaTex(String type) {
		map.setNebulaType(type);
	}
	
	public void setNebulaMapTex(String mapType) {
		map.setNebulaMapType(mapType);
	}

	public void addObjective(float x, float y, String type, BattleObjectiveAPI.Importance importance) {
		map.addObjective(x, y, type, importance);
	}
	
	public void addPlanet (float x, float y, float radius, String texture, float orbitRadius) {
		map.addPlanet(x, y, texture, radius, orbitRadius);
	}
	
	public void addPlanet (float x, float y, float radius, String texture, float orbitRadius, boolean background) {
		map.addPlanet(x, y, texture, radius, orbitRadius, background);
	}
	
	public void addPlanet (float x, float y, float radius, PlanetAPI planet, float orbitRadius, boolean background) {
		map.addCampaignPlanet(x, y, planet, radius, orbitRadius, background);
	}
	
	/**
	 * Owner 0 for the player side and 1 for any other side, matching the owner initFleet gave the
	 * group.
	 */
	public void addFleetMember(FleetSide side, FleetMember member) {
		FleetEntry entry = fleets.get(side);
		if (side == FleetSide.PLAYER) {
			member.setOwner(0);
		} else {
			member.setOwner(1);
		}
		entry.fleet.addMember(member);
	}

	public void addFleetMember(FleetSide side, FleetMemberAPI member) {
		FleetEntry entry = fleets.get(side);
		// The cast requires the concrete FleetMember type; any other FleetMemberAPI implementation
		// throws ClassCastException here.
		FleetMember fm = (FleetMember) member;
		if (side == FleetSide.PLAYER) {
			fm.setOwner(0);
		} else {
			fm.setOwner(1);
		}
		entry.fleet.addMember(fm);
	}
	
	/**
	 * Player ships may be swapped for the spec's variant at their slot: with two members already
	 * present the slot is 2, and if the spec's id for slot 2 is a variant sharing the requested
	 * variant's hull id, that id is used instead; other sides never swap.
	 */
	public FleetMemberAPI addToFleet(FleetSide side, String fleetMemberId, FleetMemberType type, String memberName, boolean withCrew) {
		FleetEntry entry = fleets.get(side);
		
		// On the player side, use the spec's variant for this slot instead when it has the same hull.
		if (side == FleetSide.PLAYER) {
			// Counting members before adding makes the first ship slot 0, the second slot 1, and
			// so on.
			int memberIndex = entry.fleet.getMembers().size();
			String id = HullVariantIndex.getVariantId(spec, memberIndex);
			if (type == FleetMemberType.SHIP && HullVariantIndex.isVariantId(id)) {
				HullVariantSpec vs1 = HullVariantIndex.getVariantSpec(fleetMemberId);
				HullVariantSpec vs2 = HullVariantIndex.getVariantSpec(id);
				if (vs1.getHullSpec().getHullId().equals(vs2.getHullSpec().getHullId())) {
					fleetMemberId = id;
				}
			}
		}
		
		FleetMember member = entry.fleet.createMember(fleetMemberId, memberName, type, withCrew);
		CrewComposition crew = new CrewComposition();
		// Crew is set to exactly the ship's minimum, and readiness to the base value, before stats
		// are recomputed.
		crew.addCrew(member.getMinCrew());
		member.setCrewComposition(crew);
		member.getRepairTracker().setCR(FleetMember.getBaseCRForCrewXPLevel());
		member.updateStats();
		if (memberName == null) {
			// Only unnamed members get a generated name, drawn with the fleet's name.
			member.setShipName(ShipNameStore.getFleetMemberName(member, entry.fleet.getName()));
		}
		return member;
	}
	
	public FleetMemberAPI addToFleet(FleetSide side, String fleetMemberId, FleetMemberType type, boolean withCrew) {
		return addToFleet(side, fleetMemberId, type, null, withCrew);
	}
	
	public void initFleet(FleetSide side, String fleetTitle, FleetGoal goal, boolean admiralPlayer) 
	{
		// Defaults both command point bonuses to 0.
		initFleet(side, fleetTitle, goal, admiralPlayer, 0);
	}
	
	public void initFleet(FleetSide side, String fleetTitle, FleetGoal goal, boolean admiralPlayer, int commandPointBonus) {
		// Uses the same bonus for both task managers.
		initFleet(side, fleetTitle, goal, admiralPlayer, commandPointBonus, commandPointBonus);
	}
	
	public void initFleet(FleetSide side, String fleetTitle, FleetGoal goal, boolean admiralPlayer, int commandPointBonus, int altCommandPointBonus) 
	{
		int owner = 0;
		// Every side other than PLAYER is owner 1.
		if (side != FleetSide.PLAYER) owner = 1;
		
		DeploymentGroup group = new DeploymentGroup (owner, fleetTitle);
		// Placeholder label that stays until setFleetTagline replaces it.
		group.setLabel("Use setFleetTagline() to set this string");
		
		FleetEntry entry = new FleetEntry();
		entry.fleet = group;
		entry.goal = goal;
		entry.playerAdmiral = admiralPlayer;
		entry.commandBonus = commandPointBonus;
		entry.altCommandBonus = altCommandPointBonus;
		
		fleets.put(side, entry);
	}

	public void initMap(float minX, float minY, float maxX, float maxY) {
		// BattleMap.setBounds takes minX, maxX, minY, maxY, a different order from this method's
		// parameters.
		map.setBounds(minX, maxX, minY, maxY);
	}
	
	public BattleMap getMap() {
		return map;
	}
	
	/**
	 * Walks the player fleet in order and returns the first flagship, null if none; before
	 * returning, it applies the spec's variant for that slot when the hull ids match, using the
	 * same check as addToFleet. Needs the PLAYER fleet to be initialized.
	 */
	public FleetMember getPlayerFlagship() {
		DeploymentGroup group = fleets.get(FleetSide.PLAYER).fleet;
		int index = 0;
		for (FleetMember member : group.getMembers()) {
			if (member.isFlagship()) {
				String id = HullVariantIndex.getVariantId(spec, index);
				if (member.getType() == FleetMemberType.SHIP && HullVariantIndex.isVariantId(id)) {
					HullVariantSpec vs1 = HullVariantIndex.getVariantSpec(member.getSpecId());
					HullVariantSpec vs2 = HullVariantIndex.getVariantSpec(id);
					if (vs1.getHullSpec().getHullId().equals(vs2.getHullSpec().getHullId())) {
						String var = id;
						member.setVariant(vs2, false, true);
					}
				}
				return member;
			}
			index++;
		}
		return null;
	}
	
	public void addBriefingItem(String str) {
		briefingItems.add(str);
	}

	public void setFleetTagline(FleetSide side, String tagline) {
		FleetEntry entry = fleets.get(side);
		entry.fleet.setLabel(tagline);
	}
	
	public String getTagline(FleetSide side) {
		FleetEntry entry = fleets.get(side);
		return entry.fleet.getLabel();
	}
	
	public void defeatOnShipLoss(String variantId) {
		// The trigger is handed to the engine at the end of load().
		mapTriggers.add(new ShipLossDefeatTrigger(variantId));
	}
	
	public void addTrigger(TerrainPlugin trigger) {
		triggers.add(trigger);
	}

	public List<MapTrigger> getMapTriggers() {
		return mapTriggers;
	}

	@Override
	public void addObjective(float x, float y, String type) {
		addObjective(x, y, type, BattleObjectiveAPI.Importance.NORMAL);
	}

	@Override
	public int getFleetPointCost(String memberId) {
		// Tries the id as a fighter wing first; any exception falls back to the hull variant's
		// hull fleet points, and a failure there propagates to the caller.
		try {
			return SpecStore.getSpec(FighterWingSpec.class, memberId).getFleetPoints();
		} catch (Exception e) {
			return SpecStore.getSpec(HullVariantSpec.class, memberId).getHullSpec().getFleetPoints();
		}
	}

	@Override
	public void setAIWantsToFight(boolean wantsToFight) {
		this.aiWantsToFight = wantsToFight;
	}
	
	/**
	 * Recomputes stats for every member of every side, for use after members were changed
	 * following addToFleet.
	 */
	public void finishRefitOnAllShips() {
		for (FleetEntry entry : fleets.values()) {
			for (FleetMember member : entry.fleet.getMembers()) {
				member.updateStats();
			}
		}
	}

	public void setHyperspaceMode(boolean enabled) {
		this.hyperspaceMode = enabled;
	}

	@Override
	public void addPlugin(EveryFrameCombatPlugin plugin) {
		// Wrapping lets per-frame combat plugins travel the same route as terrain plugins into the
		// map during load().
		addTrigger(new PluginTrigger(plugin));
	}
	
	
	/**
	 * Adapts an EveryFrameCombatPlugin to the TerrainPlugin calls, forwarding advance, both render
	 * calls and map init.
	 */
	public static class PluginTrigger implements TerrainPlugin {
		private EveryFrameCombatPlugin plugin;
		public PluginTrigger(EveryFrameCombatPlugin plugin) {
			this.plugin = plugin;
		}
		public void advance(float amount, EventList events) {
			
			// The plugin gets a snapshot, so it cannot add or remove entries in the engine's event
			// list.
			List<InputEventImpl> copy = new ArrayList<InputEventImpl>();
			for (InputEventImpl evt : events) {
				copy.add(evt);
			}
			
			// unmodifiableList accepts a list of a subtype, which turns the InputEventImpl list
			// into an InputEventAPI list without a cast.
			List<InputEventAPI> converted = Collections.unmodifiableList(copy);
			
			plugin.advance(amount, converted);
		}
		public void renderUI(ViewportAPI viewport) {
			plugin.renderInUICoords(viewport);
		}
		public void renderWorld(ViewportAPI viewport) {
			plugin.renderInWorldCoords(viewport);
		}
		public void init(BattleMap map) {
			// Passes the engine singleton rather than the map to the plugin.
			plugin.init(CombatEngine.getInstance());
		}
		/**
		 * Once the battle is on screen: the plugin already got the engine when the map took it.
		 */
		public void init(CombatViewport viewport) {
		}
		/**
		 * The plugin also sees the input before the ships' controls do.
		 */
		public EveryFrameCombatPlugin getInputPlugin() {
			return plugin;
		}
		public EveryFrameCombatPlugin getPlugin() {
			return plugin;
		}
		
	}
}
