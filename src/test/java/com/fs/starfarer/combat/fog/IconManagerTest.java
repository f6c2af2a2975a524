/*
 * Drives the war room's icon manager with synthetic mouse and key events on a deployed skirmish,
 * checking selection, orders and control groups. Clicks are given in world coordinates, turned
 * into screen pixels through the manager's zoom and the map center, and fed to processInput as
 * single down events; left clicks select, shift adds, and right clicks give orders. Orders cost
 * command points, so tests first advance a side's order manager to earn them. The manager is
 * advanced again after the engine runs, so that entities appearing since, such as launched
 * fighters, can be clicked.
 */
package com.fs.starfarer.combat.fog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.CombatMain;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

public class IconManagerTest {

	private CombatEngine engine;
	/**
	 * The manager under test, built once the fleets are deployed.
	 */
	private IconManager warroom;

	/** The skirmish deployed, as Play starts it, with the campaign engine whose UI data holds the groups. */
	@Before
	public void startSkirmish() throws Exception {
		StarfarerSettings.load();
		// A fixed 1280 by 800 screen makes the click conversion predictable: the map center falls
		// on pixel (640, 400).
		StarfarerSettings.getScreenSettings().setWidth(1280);
		StarfarerSettings.getScreenSettings().setHeight(800);
		SpecStore.loadAll(null);
		// A fresh campaign engine is needed before the mission loads, since its UI data keeps the
		// control groups checked below.
		CampaignEngine.resetInstance();
		CampaignEngine.getInstance();
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		engine = CombatEngine.getInstance();
		engine.deployFleets();
		warroom = new IconManager();
		// One advance before the first click, with the battle already deployed.
		warroom.advance(0.1f);
	}

	private void click(Vector2f world, int button, boolean shift) {
		float zoom = warroom.getZoom();
		Vector2f center = engine.getCombatMap().getCenter();
		// The world offset from the map center is scaled by zoom and moved to the screen center:
		// at zoom 0.5 with the center at the origin, world (1000, 0) becomes pixel (1140, 400).
		int x = (int) ((world.x - center.x) * zoom + StarfarerSettings.getScreenWidth() / 2f);
		int y = (int) ((world.y - center.y) * zoom + StarfarerSettings.getScreenHeight() / 2f);
		EventList events = new EventList();
		// A mouse-down only, with no release; the button is 0 for a left click and 1 for a right
		// click.
		InputEventImpl event = new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, x, y, button, '\0');
		event.setShiftDown(shift);
		events.add(event);
		warroom.processInput(events);
	}

	private void key(int key, boolean ctrl) {
		EventList events = new EventList();
		// A key-down with no position, optionally with ctrl held.
		InputEventImpl event = new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, key, '\0');
		event.setCtrlDown(ctrl);
		events.add(event);
		warroom.processInput(events);
	}

	/**
	 * The first deployed side-0 unit built from the kestrel spec, or null if there is none.
	 */
	private FleetUnit kestrel() {
		for (FleetUnit unit : engine.getFleetManager(0).getDeployed()) {
			if (unit.getMember().getSpecId().equals("kestrel_Standard")) return unit;
		}
		return null;
	}

	private void commandPoints(int side, int points) {
		// Each step runs the side's order manager for 10 seconds; the tests use one step per
		// command point an order will need.
		for (int i = 0; i < points; i++) engine.getFleetManager(side).getOrderManager().advance(10f);
	}

	@Test
	public void theWarRoomSelectsAShipAndOrdersItsGroup() throws Exception {
		// nine ships and a station module, one fighter wing, two objectives
		assertEquals(13, warroom.getIcons().size());

		Ship flagship = engine.getPlayerShip();
		click(flagship.getLocation(), 0, false);
		assertSame(flagship, warroom.getSelection().getSingleSelectedIcon().getEntity());

		// One point, and the group's earlier orders cleared, so the new order becomes the current
		// one.
		commandPoints(0, 1);
		BattleGroup group = engine.getBattleGroup(flagship);
		group.clearOrders();
		click(new Vector2f(0, 0), 1, false);
		// The right click at the origin becomes a capture order, so that point must hold an
		// objective.
		assertEquals(BattleOrder.Type.CAPTURE, group.getCurrentOrder().getType());

		// the carrier's own fighters, once launched, are sent to the point clicked
		for (int i = 0; i < 50; i++) engine.advance(0.1f, new EventList());
		warroom.advance(0.1f);
		FighterWing wing = null;
		for (FighterWing w : engine.getActiveFighterWings()) {
			if (w.getSourceShip() == flagship) wing = w;
		}
		click(wing.getLeader().getLocation(), 0, false);
		click(new Vector2f(1000, 1000), 1, false);
		// Right-clicking while the fighters are selected sets their carrier's fighter waypoint
		// near the click.
		assertEquals(1000f, flagship.getFighterWaypoint().x, 20f);
		// once they are well out, a right click on their carrier calls them back: all land, the
		// order is done, and they come out again to fight
		for (int i = 0; i < 300 && Utils.getDistance(wing.getLeader().getLocation(), flagship.getLocation()) < 1500f; i++) engine.advance(0.1f, new EventList());
		commandPoints(0, 1);
		click(flagship.getLocation(), 1, false);
		// The order is named after the carrier's ship name.
		assertEquals("Return to carrier (" + engine.getFleetManager(0).getDeployedFleetMember(flagship).getMember().getShipName() + ")", group.getCurrentOrder().getDescription());
		// A copy, as landed fighters leave the wing's own list.
		List<Ship> fighters = new ArrayList<Ship>(wing.getMembers());
		// Up to 60 seconds for every fighter to land and leave the engine's ships.
		for (int i = 0; i < 600 && !Collections.disjoint(engine.getShips(), fighters); i++) engine.advance(0.1f, new EventList());
		assertTrue(Collections.disjoint(engine.getShips(), fighters));
		LaunchBay bay = flagship.getLaunchBays().get(0);
		// Up to 15 more seconds until the bay's wing is back in play, then one more step so the
		// order can finish.
		for (int i = 0; i < 150 && !engine.isInPlay(bay.getWing()); i++) engine.advance(0.1f, new EventList());
		engine.advance(0.1f, new EventList());
		// The group must not be left on a repair and refit order after the return.
		assertFalse(group.isCurrentOrderType(BattleOrder.Type.REPAIR_AND_REFIT));
		assertFalse(bay.getWing().getMembers().isEmpty());

		// beside the map: a retreat
		warroom.advance(0.1f);
		click(flagship.getLocation(), 0, false);
		commandPoints(0, 1);
		// Far below the map, so the order is a retreat.
		click(new Vector2f(0, -5000), 1, false);
		assertEquals(BattleOrder.Type.RETREAT, group.getCurrentOrder().getType());
	}

	@Test
	public void anOrderGoesToEachSelectedUnitOfThePlayersAndNoOther() {
		Ship flagship = engine.getPlayerShip();
		FleetUnit raider = engine.getFleetManager(1).getDeployed().get(0);
		// The first enemy unit is moved 400 to the right of the flagship, then one engine and one
		// manager step run before it is clicked.
		raider.getShip().getLocation().set(flagship.getLocation().x + 400, flagship.getLocation().y);
		engine.advance(0.1f, new EventList());
		warroom.advance(0.1f);
		click(flagship.getLocation(), 0, false);
		click(kestrel().getLocation(), 0, true);
		click(raider.getLocation(), 0, true);
		// The enemy's icon joins the selection too.
		assertEquals(3, warroom.getSelection().getSelectedIcons().size());

		BattleGroup enemyGroup = engine.getBattleGroup(raider.getShip());
		// A copy to compare against after the order.
		List<BattleOrder> enemyOrders = new ArrayList<BattleOrder>(enemyGroup.getOrders());
		commandPoints(0, 2);
		// Both sides get 2 points, so a lack of points on the enemy side cannot explain an
		// unchanged queue.
		commandPoints(1, 2);
		click(new Vector2f(1000, 0), 1, false);
		assertTrue(engine.getBattleGroup(flagship).isCurrentOrderType(BattleOrder.Type.MOVE));
		assertTrue(engine.getBattleGroup(kestrel().getShip()).isCurrentOrderType(BattleOrder.Type.MOVE));
		// The enemy's queue is unchanged and its 2 points are unspent; only the player's units got
		// the move.
		assertEquals(enemyOrders, enemyGroup.getOrders());
		assertEquals(2, engine.getFleetManager(1).getOrderManager().getOrderCount());
	}

	@Test
	public void aNumberedGroupSharesOneOrderQueueAndRetreatsUnitByUnit() {
		Ship flagship = engine.getPlayerShip();
		FleetUnit kestrel = kestrel();
		click(flagship.getLocation(), 0, false);
		click(kestrel.getLocation(), 0, true);
		// Ctrl+1 puts both selected ships into one shared battle group and into control group 0 in
		// the campaign UI data.
		key(Keyboard.KEY_1, true);
		BattleGroup group = engine.getBattleGroup(flagship);
		assertSame(group, engine.getBattleGroup(kestrel.getShip()));
		assertFalse(group.isSideless());
		assertEquals(0, CampaignEngine.getInstance().getUIData().getControlGroups().getGroupIndexForFleetMember(kestrel.getMember()));

		// deselected, the number selects the group again, and its order is one order for both
		click(new Vector2f(3500, -3500), 0, false);
		// 1 without ctrl selects the stored group again.
		key(Keyboard.KEY_1, false);
		assertEquals(2, warroom.getSelection().getSelectedFleetMembers().size());
		commandPoints(0, 1);
		click(new Vector2f(1000, 0), 1, false);
		// The single point was spent on one order for the whole group.
		assertEquals(0, engine.getFleetManager(0).getOrderManager().getOrderCount());
		CombatTaskManager tasks = engine.getFleetManager(0).getTaskManager(false);
		assertSame(group.getCurrentOrder(), tasks.getOrdersForFleetMember(kestrel).getObjective());
		// Both members' task objective is the group's current order, the very same object.
		assertSame(group.getCurrentOrder(), tasks.getOrdersForFleetMember(engine.getFleetManager(0).getDeployedFleetMember(flagship)).getObjective());

		// a retreat goes on to a group of each member's own (each costs its points)
		commandPoints(0, 4);
		click(new Vector2f(0, -5000), 1, false);
		for (Ship ship : new Ship[] {flagship, kestrel.getShip()}) {
			BattleGroup own = engine.getBattleGroup(ship);
			// Each ship is split off into a sideless group of its own that is retreating.
			assertTrue(own.isSideless());
			assertTrue(own.isRetreating());
			assertTrue(ship.isRetreating());
		}
	}
}
