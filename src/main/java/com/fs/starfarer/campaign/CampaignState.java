/*
 * init builds the sector, loads the economy, posts the file's intel and wires up the UI, music and
 * viewport. traverse then runs the frame loop of input, advance and render until the player quits
 * or the UI hands over a pending battle. openBattle stores the battle context and a member-to-ship
 * map in fields, and the next traverse call applies the outcome through endBattle before looping
 * again. The static builders share one map from entity id to entity, so a focus or "near" entry
 * can only name something built earlier in the file.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.impl.MusicPlayerPluginImpl;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.audio.MusicController;
import com.fs.starfarer.campaign.comms.v2.ContractIntel;
import com.fs.starfarer.campaign.econ.CommodityOnMarket;
import com.fs.starfarer.campaign.econ.EconomyLoader;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.coreui.map.SystemMapPanel;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.ShipNameStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.state.AppDriver;
import com.fs.state.AppState;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

/**
 * The campaign: it builds the sector from data/campaign/sector.json (relations between factions,
 * star systems with their stars, planets, stations, custom entities, asteroid belts, ring bands and
 * jump points; the fleets in them, or jumping in; the player's fleet), loads the economy
 * from data/campaign/economy/economy.json, then advances and draws the campaign engine each frame.
 *
 * Controls: left click sends the player's fleet to the point, or to the entity under the mouse
 * (reaching a jump point jumps, reaching a hostile fleet fights it); space pauses; Tab opens the
 * map; Escape quits.
 */
public class CampaignState implements AppState, EncounterListener, DoNotObfuscate {

	private static Logger log = Logger.getLogger(CampaignState.class);

	public static final String STATE_ID = CampaignState.class.getCanonicalName();
	public static final String SECTOR_FILE = "data/campaign/sector.json";
	public static final String ECONOMY_FILE = "data/campaign/economy/economy.json";
	/**
	 * Cap, in seconds, on one frame's advance; traverse turns milliseconds into seconds, so a 250
	 * ms stall still advances only 0.1.
	 */
	public static final float MAX_FRAME = 0.1f;
	/**
	 * World units per screen pixel.
	 */
	public static final float VIEW_MULT = 2f;

	/**
	 * The kinds of dialog the campaign screen can show.
	 */
	public static enum CampaignDialogType {
		ACCIDENT_REPORT,
		CORE_UI,
		MARKET,
		MAP,
	}

	/**
	 * Half the width of a battle's map.
	 */
	public static final float BATTLE_MAP_SIZE = 4000f;

	private CampaignEngine engine;
	private CampaignUIImpl ui;
	/**
	 * Non-null only from openBattle until the endBattle at the start of the next traverse;
	 * traverse reads it to know a result is waiting.
	 */
	private BattleCreationContext battle;
	/**
	 * Filled right after the combat state is initialised; endBattle reads it for both fleets, then
	 * drops it.
	 */
	private Map<FleetMember, Ship> battleShips;

	public String getID() {
		return STATE_ID;
	}

	/**
	 * The order is needed: the economy loads after the sector exists, and missions are posted
	 * after the economy because they look up a market at their map location. A failure in any of
	 * the three steps aborts init with the sector file named.
	 */
	public void init(Map params) {
		try {
			engine = buildSector(SECTOR_FILE);
			EconomyLoader.loadEconomy(ECONOMY_FILE, true, true, null);
			postIntel(engine, LoadingUtils.loadJson(SECTOR_FILE));
		} catch (Exception e) {
			throw new RuntimeException("Could not build the sector from " + SECTOR_FILE, e);
		}
		engine.setListener(this);
		// Cleared once building is done; code such as the help manager skips its work while this
		// flag is set.
		engine.setInNewGameAdvance(false);
		ui = new CampaignUIImpl(StarfarerSettings.getScreenWidth(), StarfarerSettings.getScreenHeight());
		ui.setEngine(engine);
		engine.setCampaignUI(ui);
		MusicController.register(MusicPlayerPluginImpl.CAMPAIGN_SYSTEM, "music_campaign");
		MusicController.register(MusicPlayerPluginImpl.CAMPAIGN_HYPERSPACE, "music_campaign_hyperspace");
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		// The same screen-times-VIEW_MULT size that advance recomputes each frame with the zoom
		// factor.
		engine.setViewport(0, 0, width * VIEW_MULT, height * VIEW_MULT);
	}

	/**
	 * A new sector from the file: a fresh campaign engine with the systems, fleets and player's
	 * fleet it describes, the player's fleet's location current.
	 */
	public static CampaignEngine buildSector(String path) throws IOException, JSONException {
		// The reset comes first, so getInstance returns a fresh engine and nothing from an earlier
		// sector remains.
		CampaignEngine.resetInstance();
		CampaignEngine engine = CampaignEngine.getInstance();
		JSONObject json = LoadingUtils.loadJson(path);
		JSONArray relations = json.optJSONArray("relations");
		// Optional; each entry is a three-element array of two faction ids and the relation value.
		for (int i = 0; relations != null && i < relations.length(); i++) {
			JSONArray r = relations.getJSONArray(i);
			engine.getFactionManager().getRelation(r.getString(0), r.getString(1)).setValue((float) r.getDouble(2));
		}
		Map<String, SectorEntityToken> entities = new HashMap<String, SectorEntityToken>();
		// Unlike the optional arrays, "systems" and "player" are required, and org.json throws
		// JSONException when they are missing.
		JSONArray systems = json.getJSONArray("systems");
		for (int i = 0; i < systems.length(); i++) {
			buildSystem(engine, systems.getJSONObject(i), entities);
		}
		JSONArray fleets = json.optJSONArray("fleets");
		for (int i = 0; fleets != null && i < fleets.length(); i++) {
			buildFleet(engine, fleets.getJSONObject(i), entities, false);
		}
		// The player is built after every system and fleet, so its "near" entry may name any
		// entity in the file. Its location becomes the current location and the respawn point.
		CampaignFleet player = buildFleet(engine, json.getJSONObject("player"), entities, true);
		engine.setPlayerFleet(player);
		engine.setCurrentLocation(player.getContainingLocation());
		engine.setRespawnLocation(player.getContainingLocation());
		engine.getRespawnCoordinates().set(player.getLocation());
		return engine;
	}

	/**
	 * The sector file's test entries, once the economy has its markets: each of "intel" is queued
	 * for the player, each of "missions" is posted on the mission board at its map location's
	 * market.
	 */
	public static void postIntel(CampaignEngine engine, JSONObject json) throws JSONException {
		JSONArray intel = json.optJSONArray("intel");
		for (int i = 0; intel != null && i < intel.length(); i++) {
			engine.getIntelManager().queueIntel(new ContractIntel(ContractIntel.ContractType.valueOf(intel.getString(i))));
		}
		JSONArray missions = json.optJSONArray("missions");
		for (int i = 0; missions != null && i < missions.length(); i++) {
			ContractIntel mission = new ContractIntel(ContractIntel.ContractType.valueOf(missions.getString(i)));
			engine.getMissionBoard().makeAvailableAt(mission, mission.getMapLocation(null).getMarket());
		}
	}

	/**
	 * Entries are built in a fixed order: star, planets, stations, custom entities, belts, rings,
	 * then jump points. A focus lookup only finds entities added before it, from this or an
	 * earlier system.
	 */
	private static void buildSystem(CampaignEngine engine, JSONObject json, Map<String, SectorEntityToken> entities) throws JSONException {
		StarSystem system = (StarSystem) engine.createStarSystem(json.getString("name"));
		JSONObject star = json.getJSONObject("star");
		JSONArray loc = json.getJSONArray("location");
		PlanetAPI center = system.initStar(star.getString("id"), star.getString("type"), (float) star.getDouble("radius"),
				(float) loc.getDouble(0), (float) loc.getDouble(1), (float) star.optDouble("corona", 300));
		entities.put(center.getId(), center);
		JSONArray planets = json.optJSONArray("planets");
		for (int i = 0; planets != null && i < planets.length(); i++) {
			JSONObject p = planets.getJSONObject(i);
			// Without a focus, a planet orbits the star; a moon must come after its planet in the
			// array.
			SectorEntityToken focus = entities.get(p.optString("focus", center.getId()));
			PlanetAPI planet = system.addPlanet(p.getString("id"), focus, p.getString("name"), p.getString("type"),
					(float) p.optDouble("angle", 0), (float) p.getDouble("radius"), (float) p.getDouble("orbitRadius"), (float) p.getDouble("orbitDays"));
			if (p.has("faction")) planet.setFaction(p.getString("faction"));
			entities.put(planet.getId(), planet);
		}
		JSONArray stations = json.optJSONArray("stations");
		for (int i = 0; stations != null && i < stations.length(); i++) {
			JSONObject s = stations.getJSONObject(i);
			SectorEntityToken station = system.addOrbitalStation(s.getString("name"), entities.get(s.getString("focus")),
					(float) s.optDouble("angle", 0), (float) s.getDouble("orbitRadius"), (float) s.getDouble("orbitDays"),
					s.getString("name"), s.getString("faction"));
			// Overwritten with the file's id before the station is registered, so later focus
			// lookups use that id.
			station.setId(s.getString("id"));
			entities.put(station.getId(), station);
		}
		JSONArray customs = json.optJSONArray("customEntities");
		for (int i = 0; customs != null && i < customs.length(); i++) {
			JSONObject c = customs.getJSONObject(i);
			SectorEntityToken entity = system.addCustomEntity(c.getString("id"), c.optString("name", null), c.getString("type"), c.optString("faction", null));
			entity.setCircularOrbit(entities.get(c.optString("focus", center.getId())), (float) c.optDouble("angle", 0),
					(float) c.getDouble("orbitRadius"), (float) c.getDouble("orbitDays"));
			entities.put(entity.getId(), entity);
		}
		JSONArray belts = json.optJSONArray("asteroidBelts");
		for (int i = 0; belts != null && i < belts.length(); i++) {
			JSONObject b = belts.getJSONObject(i);
			system.addAsteroidBelt(entities.get(b.optString("focus", center.getId())), b.getInt("count"), (float) b.getDouble("orbitRadius"),
					(float) b.getDouble("width"), (float) b.getDouble("minDays"), (float) b.getDouble("maxDays"));
		}
		JSONArray rings = json.optJSONArray("ringBands");
		for (int i = 0; rings != null && i < rings.length(); i++) {
			JSONObject r = rings.getJSONObject(i);
			system.addRingBand(entities.get(r.optString("focus", center.getId())), r.getString("category"), r.getString("key"),
					(float) r.getDouble("textureWidth"), r.optInt("index", 0), FieldSerializer.optColor(r, "color", Color.white),
					(float) r.getDouble("width"), (float) r.getDouble("orbitRadius"), (float) r.getDouble("orbitDays"));
		}
		JSONArray points = json.optJSONArray("jumpPoints");
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject j = points.getJSONObject(i);
			JumpPointAPI point = Global.getFactory().createJumpPoint(j.getString("id"), j.getString("name"));
			point.setCircularOrbit(entities.get(j.optString("focus", center.getId())), (float) j.optDouble("angle", 0),
					(float) j.getDouble("orbitRadius"), (float) j.getDouble("orbitDays"));
			system.addEntity(point);
			entities.put(point.getId(), point);
		}
		// Run after the file's own jump points have been added to the system.
		system.autogenerateHyperspaceJumpPoints(true, false);
	}

	private static CampaignFleet buildFleet(CampaignEngine engine, JSONObject json, Map<String, SectorEntityToken> entities, boolean isPlayer) throws JSONException {
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet(json.getString("faction"), json.getString("name"), isPlayer);
		fillFleet(fleet, json);
		SectorEntityToken near = entities.get(json.getString("near"));
		// A fleet jumping in starts in hyperspace on its jump point's other side, and jumps at once.
		boolean jumpingIn = json.optBoolean("jumpingIn", false);
		// Here "near" must be a jump point; it is replaced by the entity at its first destination.
		if (jumpingIn) near = ((JumpPoint) near).getDestinations().get(0).getDestination();
		((BaseLocation) near.getContainingLocation()).spawnFleet(near, jumpingIn ? 0f : near.getRadius() + 200f, 0f, fleet);
		// The cast needs the entity on the far side to be a jump point as well, and the jump goes
		// through its first destination.
		if (jumpingIn) engine.doHyperspaceTransition(fleet, near, ((JumpPoint) near).getDestinations().get(0));
		return fleet;
	}

	/**
	 * The ships, named as a mission's are, supplies, fuel and crew that the sector file gives a
	 * fleet.
	 */
	private static void fillFleet(CampaignFleet fleet, JSONObject json) throws JSONException {
		JSONArray members = json.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			FleetMember member = new FleetMember(0, members.getString(i), FleetMemberType.SHIP);
			member.setShipName(ShipNameStore.getFleetMemberName(member, "ISS"));
			// The first ship listed becomes the flagship.
			member.setFlagship(i == 0);
			fleet.addFleetMember(member);
		}
		fleet.getCargo().addSupplies((float) json.optDouble("supplies", 0));
		fleet.getCargo().addFuel((float) json.optDouble("fuel", 0));
		// Crew is the fleet's minimum rounded up, so a minimum of 12.5 gives 13; it is computed
		// after every member has been added.
		fleet.getCargo().addCrew((int) Math.ceil(fleet.getFleetData().getMinCrew()));
		fleet.forceSync();
	}

	/**
	 * The fleet's move ends. A jump point takes the fleet to its first destination; a hostile fleet
	 * is fought in the battle screen, unless either fleet is already in a battle; any other place
	 * is only reached.
	 */
	public void startEncounterInvolvingPlayerFleet(CampaignFleet fleet, BaseCampaignEntity entity) {
		CampaignEngine engine = CampaignEngine.getInstance();
		// An engagement already in progress returns before the fleet is stopped, so its target and
		// course are kept.
		if (entity instanceof CampaignFleet && (fleet.getBattle() != null || ((CampaignFleet) entity).getBattle() != null)) return;
		fleet.setInteractionTarget(null);
		// The fleet halts by making its own position the move destination.
		fleet.setMoveDestination(fleet.getLocation().x, fleet.getLocation().y);
		engine.getUIData().setCourseTarget(null);
		// A jump point with no destinations falls through to the plain arrival branch.
		if (entity instanceof JumpPoint && !((JumpPoint) entity).getDestinations().isEmpty()) {
			engine.doHyperspaceTransition(fleet, entity, ((JumpPoint) entity).getDestinations().get(0));
		} else if (entity instanceof CampaignFleet && ((CampaignFleet) entity).getFaction().isAtBest(fleet.getFaction(), com.fs.starfarer.api.campaign.RepLevel.HOSTILE)) {
			engine.addMessage("Engaging " + entity.getName() + ".");
			engine.getCampaignUI().startBattle(new BattleCreationContext(fleet, FleetGoal.ATTACK, (CampaignFleet) entity, FleetGoal.ATTACK));
		} else {
			engine.reportFleetReachedEntity(fleet, entity);
			engine.addMessage("Arrived at " + entity.getName() + "." + describeStock(entity.getMarket()));
			engine.getCampaignUI().showInteractionDialog(entity);
		}
		log.info("Player fleet reached " + entity.getName());
	}

	/**
	 * What the entity's market holds, as " Market stock: Crew 60, ..."; empty without a market.
	 */
	private static String describeStock(MarketAPI market) {
		// A null market or one that is not a Market gives an empty string, since instanceof is
		// false for both.
		if (!(market instanceof Market)) return "";
		String text = "";
		for (CommodityOnMarketAPI c : market.getAllCommodities()) {
			CommodityOnMarket com = (CommodityOnMarket) c;
			if (com.getStockpile() < 1f) continue;
			// Commodities under 1 are skipped and amounts are cut to whole numbers, so 60.7 crew
			// shows as " Market stock: Crew 60".
			text += (text.isEmpty() ? " Market stock: " : ", ") + com.getCommodity().getName() + " " + (int) com.getStockpile();
		}
		return text;
	}

	public String traverse() throws IOException {
		// A result waiting from the last battle is applied before the loop starts.
		if (battle != null) endBattle();
		long last = ColorUtil.currentTimeMillis();
		playMusic();
		while (true) {
			long now = ColorUtil.currentTimeMillis();
			// Wall-clock milliseconds since the previous frame, in seconds and capped by
			// MAX_FRAME.
			float amount = Math.min(MAX_FRAME, (now - last) / 1000f);
			last = now;
			EventList events = CombatState.pollInput();
			if (Display.isCloseRequested()) return AppDriver.EXIT_STATE;
			if (!processInput(events)) return AppDriver.EXIT_STATE;
			advance(amount, events);
			render();
			Display.update();
			// Caps the loop at 60 frames per second.
			Display.sync(60);
			// Checked after the frame is drawn; a pending battle ends the loop, and the combat
			// state's id is returned.
			BattleCreationContext context = ui.takePendingBattle();
			if (context != null) return openBattle(context);
		}
	}

	/**
	 * A battle between the context's two fleets, on a map in the middle of nowhere.
	 */
	public static BattleMissionBuilder createBattle(BattleCreationContext context) {
		// Both fleets in the context must be CampaignFleets; mothballed members are left out of
		// the battle.
		CampaignFleet player = (CampaignFleet) context.getPlayerFleet();
		CampaignFleet other = (CampaignFleet) context.getOtherFleet();
		BattleMissionBuilder builder = new BattleMissionBuilder();
		builder.setContext(context);
		builder.initFleet(FleetSide.PLAYER, player.getName(), context.getPlayerGoal(), true);
		builder.initFleet(FleetSide.ENEMY, other.getName(), context.getOtherGoal(), false);
		for (FleetMember member : player.getMembers()) {
			if (!member.isMothballed()) builder.addFleetMember(FleetSide.PLAYER, member);
		}
		for (FleetMember member : other.getMembers()) {
			if (!member.isMothballed()) builder.addFleetMember(FleetSide.ENEMY, member);
		}
		builder.setAIWantsToFight(true);
		builder.setHyperspaceMode(player.isInHyperspace());
		// The map is a square 8000 units across, centred on the origin.
		builder.initMap(-BATTLE_MAP_SIZE, -BATTLE_MAP_SIZE, BATTLE_MAP_SIZE, BATTLE_MAP_SIZE);
		return builder;
	}

	/**
	 * Hands over to the battle screen. Each ship goes in as damaged as its fleet member.
	 */
	private String openBattle(BattleCreationContext context) {
		CombatState state = new CombatState(createBattle(context));
		state.setShowDefeatDialogOnExit(true);
		AppDriver.getInstance().addState(state);
		// init must come before getDeployedShips, which reads the combat engine singleton for the
		// deployed ships.
		state.init(new HashMap());
		battle = context;
		battleShips = getDeployedShips(CombatEngine.getInstance());
		return state.getID();
	}

	/**
	 * Both sides' deployed ships by fleet member, each made as damaged as its member.
	 */
	public static Map<FleetMember, Ship> getDeployedShips(CombatEngine combat) {
		Map<FleetMember, Ship> ships = new HashMap<FleetMember, Ship>();
		for (CombatFleetManager manager : new CombatFleetManager[] {combat.getPlayerFleetManager(), combat.getEnemyFleetManager()}) {
			for (CombatFleetManager.FleetUnit unit : manager.getDeployed()) {
				// Fighter wings are skipped, so their members never appear in the map and
				// applyBattleResult leaves them unchanged.
				if (unit.isFighterWing()) continue;
				ships.put(unit.getMember(), unit.getShip());
				unit.getMember().getStatus().applyToShip(unit.getShip(), 0);
			}
		}
		return ships;
	}

	/**
	 * Back from the battle screen: the result is applied to both fleets, which cannot be engaged
	 * again for a while, and the player hears how it went. A fleet with no ships left is gone.
	 */
	private void endBattle() {
		CombatEngine combat = CombatEngine.getInstance();
		CampaignFleet player = (CampaignFleet) battle.getPlayerFleet();
		CampaignFleet other = (CampaignFleet) battle.getOtherFleet();
		// Cleared first, so a later traverse cannot apply the same result twice.
		battle = null;
		boolean won = combat.getWinner() == combat.getPlayerId();
		// Both fleets read the one map, since it is keyed by fleet member and holds ships from
		// both sides.
		int lost = applyBattleResult(player, battleShips);
		int destroyed = applyBattleResult(other, battleShips);
		battleShips = null;
		engine.setLastPlayerBattleTimestamp(engine.getClock().getTimestamp());
		engine.setLastPlayerBattleWon(won);
		player.setNoEngaging(Battle.NO_ENGAGE_AFTER);
		other.setNoEngaging(Battle.NO_ENGAGE_AFTER);
		// Only the enemy is despawned when emptied; an empty player fleet is respawned instead,
		// after the result message.
		if (other.getMembers().isEmpty()) other.despawn();
		String result = (won ? "Won" : "Lost") + " the battle against " + other.getName() + ": " + destroyed
				+ " of their ships destroyed, " + lost + " of yours lost.";
		log.info(result);
		engine.addMessage(result, won ? Color.green : Color.red);
		if (player.getMembers().isEmpty()) respawn(player);
	}

	/**
	 * A destroyed ship leaves its fleet; one that came through keeps its damage. Gives the
	 * number of ships lost.
	 */
	public static int applyBattleResult(CampaignFleet fleet, Map<FleetMember, Ship> ships) {
		// Members with no entry in the map, such as those not deployed, keep their status; with
		// three deployed ships of which one is a hulk, the result is 1.
		int lost = 0;
		// The loop runs over a copy because members are removed inside it.
		for (FleetMember member : new ArrayList<FleetMember>(fleet.getMembers())) {
			Ship ship = ships.get(member);
			if (ship == null) continue;
			if (ship.isHulk()) {
				fleet.getFleetData().removeFleetMember(member);
				lost++;
			} else {
				member.getStatus().updateFromShip(ship);
			}
		}
		fleet.forceSync();
		return lost;
	}

	/**
	 * A player whose whole fleet was lost starts again at the respawn point, with the fleet that
	 * the sector gives the player at the start.
	 */
	private void respawn(CampaignFleet player) {
		// the hold went down with the ships
		player.getCargo().removeSupplies(player.getCargo().getSupplies());
		player.getCargo().removeFuel(player.getCargo().getFuel());
		player.getCargo().removeCrew(player.getCargo().getCrew());
		try {
			// The sector file is read again, and its ships, supplies, fuel and minimum crew go
			// into the emptied fleet.
			fillFleet(player, LoadingUtils.loadJson(SECTOR_FILE).getJSONObject("player"));
		} catch (Exception e) {
			throw new RuntimeException("Could not read the player's fleet from " + SECTOR_FILE, e);
		}
		BaseLocation location = (BaseLocation) engine.getRespawnLocation();
		// The fleet moves between locations only when it died somewhere other than the respawn
		// location; making that location current keeps the view on it.
		if (player.getContainingLocation() != location) {
			player.getContainingLocation().removeEntity(player);
			location.addEntity(player);
			engine.setCurrentLocation(location);
		}
		Vector2f at = engine.getRespawnCoordinates();
		player.setLocation(at.x, at.y);
		// The destination is set to the respawn point so the fleet does not resume its old course.
		player.setMoveDestination(at.x, at.y);
		player.setInteractionTarget(null);
		engine.addMessage("Your fleet was lost. A new one sets out.", Color.yellow);
	}

	/**
	 * Music depends on whether the current location is hyperspace, and advance calls this again
	 * after every change of location.
	 */
	private void playMusic() {
		if (engine.getCurrentLocation().isHyperspace()) {
			MusicController.playCampaignHyperspace();
		} else {
			MusicController.playCampaignSystem();
		}
	}

	/**
	 * False when the player quits.
	 */
	private boolean processInput(EventList events) {
		CombatViewport viewport = engine.getViewport();
		// The UI sees the events first; whatever it consumes is skipped below.
		ui.processInput(events);
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			// Escape returns at once, and the remaining events of the frame go unprocessed.
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_ESCAPE) return false;
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_SPACE) {
				engine.setPaused(!engine.isPaused());
				event.consume();
			} else if (event.isTabGroupEvent()) {
				ui.showMap();
				event.consume();
			} else if (event.isMouseScrollEvent()) {
				ui.zoom(event.getEventValue() > 0 ? 1 : -1);
				event.consume();
			} else if (event.isLMBDownEvent()) {
				float x = viewport.convertScreenXToWorldX(event.getX());
				float y = viewport.convertScreenYToWorldY(event.getY());
				// The pick radius grows with the zoom factor, so at factor 2 an entity within 100
				// world units of the click is chosen.
				CampaignEntity target = engine.findClosest(x, y, 50f * ui.getZoomFactor());
				if (target != null) {
					// Clicking an entity lays in a course to it; clicking empty space sets a plain
					// move destination.
					SystemMapPanel.layInCourse(target);
				} else {
					ui.setMovementDestination(x, y);
				}
				event.consume();
			}
		}
		return true;
	}

	private void advance(float amount, EventList events) {
		// Captured before the engine advances, to detect a jump made during this frame.
		LocationAPI before = engine.getCurrentLocation();
		engine.advance(amount, events);
		ui.advance(amount);
		CombatViewport viewport = engine.getViewport();
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		float mult = VIEW_MULT * ui.getZoomFactor();
		// The new centre is computed from the old viewport before it is resized for the current
		// zoom.
		Vector2f center = ui.getViewCenter(viewport.getCenter(), amount);
		viewport.set(0, 0, width * mult, height * mult);
		viewport.setCenter(center);
		// The starfield works at screen scale, so the corner is divided by the multiplier; a
		// lower-left x of 2000 at multiplier 4 gives 500.
		engine.updateStarfield(viewport.getLLX() / mult, viewport.getLLY() / mult, width, height);
		EffectSpawner.advance(viewport.getCenter(), amount);
		if (engine.getCurrentLocation() != before) {
			// A course laid in the location left ends there.
			ui.setMovementDestination(engine.getPlayerFleet().getLocation().x, engine.getPlayerFleet().getLocation().y);
			playMusic();
		}
	}

	private void render() {
		CombatViewport viewport = engine.getViewport();
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		float mult = VIEW_MULT * ui.getZoomFactor();
		// Background and starfield are drawn in screen ortho, the world in the viewport's ortho,
		// then screen-space overlays, with the UI last so it sits on top.
		ColorUtil.clearScreen();
		ColorUtil.setScreenOrtho(width, height, 1000f);
		engine.renderBG(viewport.getLLX() / mult, viewport.getLLY() / mult);
		engine.renderStarfield(viewport.getLLX() / mult, viewport.getLLY() / mult);
		ColorUtil.setOrtho(viewport.getLLX(), viewport.getLLX() + viewport.getVisibleWidth(),
				viewport.getLLY(), viewport.getLLY() + viewport.getVisibleHeight(), 1000f);
		engine.render();
		ColorUtil.setScreenOrtho(width, height, 1000f);
		engine.renderInScreenCoordsUnderUI();
		engine.renderInScreenCoords();
		ui.render(1f);
	}

	public void goToState(String goTo) {
	}
}
