/*
 * Drives a loaded skirmish mission through the player's battle groups and checks how orders reach
 * the ships. Each test loads settings and specs, builds the "skirmish" mission, deploys both
 * fleets and keeps side 0's fleet manager as the player. Orders cost command points from the
 * player's order manager. Every step that issues an order therefore first advances that manager by
 * ten seconds to earn a point back, and the order helper does this for the later tests. After an
 * order, engine frames let the fleet's task manager turn it into a task for each fleet member, and
 * the assertions read that task back.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.BattleOrder.Type;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.BattlefieldWaypoint;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;

public class BattleGroupTest {

	private CombatEngine engine;
	private CombatFleetManager player;

	@Before
	public void startSkirmish() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		engine = CombatEngine.getInstance();
		engine.deployFleets();
		player = engine.getFleetManager(0);
	}

	@Test
	public void deployedUnitsEngageAtTheCostOfCommandPoints() {
		// five units, three command points: three units' own groups got an ENGAGE order
		assertEquals(0, player.getOrderManager().getOrderCount());
		// Counts the deployed units whose group's current order is ENGAGE; every one of those
		// groups must also be sideless.
		int engaged = 0;
		for (FleetUnit unit : player.getDeployed()) {
			BattleGroup group = engine.getBattleGroup(unit.getShip());
			assertTrue(group.isSideless());
			if (group.isCurrentOrderType(Type.ENGAGE)) engaged++;
		}
		assertEquals(3, engaged);
		// The player ship's group takes the later orders, and its order list shows whether an
		// order was accepted.
		BattleGroup group = engine.getBattleGroup(engine.getPlayerShip());
		// nothing is queued after ENGAGE, and with no points left nothing is queued at all
		group.issueOrder(new BattleOrder(group, Type.MOVE, engine.getPlayerShip().getLocation()));
		assertEquals(1, group.getOrders().size());
		group.clearOrders();
		group.issueOrder(new BattleOrder(group, Type.MOVE, engine.getPlayerShip().getLocation()));
		// Before the clear, the MOVE was held back by the ENGAGE; after the clear, only the empty
		// point pool refuses it, so the list stays empty.
		assertEquals(0, group.getOrders().size());
		// a point comes back after ten seconds
		player.getOrderManager().advance(10f);
		BattleObjective buoy = engine.getObjects().getList(BattleObjective.class).get(0);
		group.issueOrder(new BattleOrder(group, Type.CAPTURE, buoy));
		// The CAPTURE is accepted with the regained point, and its description is built from the
		// objective's display name.
		assertEquals("Capture " + buoy.getDisplayName(), group.getCurrentOrder().getDescription());
	}

	/**
	 * Returns the first deployed unit of the kestrel_Standard variant, or null when none is
	 * deployed, in which case the callers throw on first use.
	 */
	private FleetUnit kestrel() {
		for (FleetUnit unit : player.getDeployed()) {
			if (unit.getMember().getSpecId().equals("kestrel_Standard")) return unit;
		}
		return null;
	}

	/** Gives the unit's group a new order, as the war room does, with a command point for it. */
	private BattleGroup order(FleetUnit unit, Type type, Object target) {
		BattleGroup group = engine.getBattleGroup(unit.getShip());
		// The ten seconds restore one command point, so the order below is never refused for its
		// cost; clearing first keeps an earlier order from blocking the new one.
		player.getOrderManager().advance(10f);
		group.clearOrders();
		// Picks the BattleOrder constructor from the target's runtime type; a null target, as for
		// RETREAT, falls through to the Vector2f one.
		if (target instanceof FleetUnit) group.issueOrder(new BattleOrder(group, type, (FleetUnit) target));
		else if (target instanceof BattleObjective) group.issueOrder(new BattleOrder(group, type, (BattleObjective) target));
		else group.issueOrder(new BattleOrder(group, type, (org.lwjgl.util.vector.Vector2f) target));
		return group;
	}

	private void run(float seconds) {
		// Steps the engine in 0.1-second frames with empty input until the summed time reaches
		// seconds, so run(2f) is about twenty frames.
		for (float t = 0; t < seconds; t += 0.1f) engine.advance(0.1f, new EventList());
	}

	@Test
	public void aMoveDrivesTheShipToAWaypointAndEndsInDefence() {
		FleetUnit unit = kestrel();
		BattleGroup group = order(unit, Type.MOVE, new org.lwjgl.util.vector.Vector2f(2000, 0));
		run(2f);
		// The objective of the member's combat orders is the very order object the group holds,
		// and its task heads for a waypoint at the ordered x.
		CombatOrders orders = player.getTaskManager(false).getOrdersForFleetMember(unit);
		assertSame(group.getCurrentOrder(), orders.getObjective());
		assertEquals(CombatTaskType.RALLY_TASK_FORCE, orders.getTask().getType());
		assertTrue(orders.getTask().getTarget() instanceof BattlefieldWaypoint);
		assertEquals(2000f, orders.getTask().getTarget().getLocation().x, 0f);
		// there: the group falls back to defending the spot
		unit.getShip().getLocation().set(1800, 100);
		player.getOrderManager().advance(10f);
		run(1.5f);
		assertTrue(group.isCurrentOrderType(Type.DEFEND));
		assertEquals(CombatTaskType.DEFEND, player.getTaskManager(false).getOrdersForFleetMember(unit).getTask().getType());
		// holding the spot with an enemy near, it fights that enemy
		Ship raider = engine.getFleetManager(1).getDeployed().get(0).getShip();
		// The raider is put 1500 units to the ship's right and the ship's target is cleared, so
		// the later target can only come from the defend task.
		raider.getLocation().set(unit.getLocation().x + 1500, unit.getLocation().y);
		unit.getShip().setShipTarget(null);
		run(3f);
		assertSame(raider, unit.getShip().getShipTarget());
	}

	@Test
	public void attackCaptureAndRetreatReachTheShip() {
		FleetUnit unit = kestrel();
		FleetUnit enemy = engine.getFleetManager(1).getDeployed().get(0);
		BattleGroup group = order(unit, Type.ATTACK, enemy);
		// The ATTACK task names the enemy unit as soon as the order is issued, before any engine
		// frame.
		assertSame(enemy, player.getTaskManager(false).getOrdersForFleetMember(unit).getTask().getTargetUnit());
		// the target gone, the group engages
		engine.removeObject(enemy.getShip());
		player.getOrderManager().advance(10f);
		run(1.5f);
		assertTrue(group.isCurrentOrderType(Type.ENGAGE));

		BattleObjective buoy = engine.getObjects().getList(BattleObjective.class).get(0);
		order(unit, Type.CAPTURE, buoy);
		assertEquals(CombatTaskType.CAPTURE, player.getTaskManager(false).getOrdersForFleetMember(unit).getTask().getType());
		// Handing the objective to side 0 completes the capture, after which the member's task
		// becomes DEFEND.
		buoy.setOwner(0);
		run(1.5f);
		assertEquals(CombatTaskType.DEFEND, player.getTaskManager(false).getOrdersForFleetMember(unit).getTask().getType());

		// A null target takes the Vector2f path in order; the retreat shows at once, both in the
		// member's order type and on the ship.
		order(unit, Type.RETREAT, null);
		assertEquals(CombatOrders.OrderType.RETREAT, player.getTaskManager(false).getOrdersForFleetMember(unit).getOrderType());
		assertTrue(unit.getShip().isRetreating());
	}
}
