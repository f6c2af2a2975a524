package com.fs.starfarer.combat.fog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatMain;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class IconManagerTest {

	private static EventList click(IconManager warroom, Vector2f world, int button) {
		float zoom = warroom.getZoom();
		Vector2f center = CombatEngine.getInstance().getCombatMap().getCenter();
		int x = (int) ((world.x - center.x) * zoom + StarfarerSettings.getScreenWidth() / 2f);
		int y = (int) ((world.y - center.y) * zoom + StarfarerSettings.getScreenHeight() / 2f);
		EventList events = new EventList();
		events.add(new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, x, y, button, '\0'));
		return events;
	}

	@Test
	public void theWarRoomSelectsAShipAndOrdersItsGroup() throws Exception {
		StarfarerSettings.load();
		StarfarerSettings.getScreenSettings().setWidth(1280);
		StarfarerSettings.getScreenSettings().setHeight(800);
		SpecStore.loadAll(null);
		new BattleMissionBuilder(CombatMain.loadMission("skirmish")).load();
		CombatEngine engine = CombatEngine.getInstance();
		engine.deployFleets();
		IconManager warroom = new IconManager();
		warroom.advance(0.1f);
		// seven ships and a station module, one fighter wing, two objectives
		assertEquals(11, warroom.getIcons().size());

		Ship flagship = engine.getPlayerShip();
		warroom.processInput(click(warroom, flagship.getLocation(), 0));
		assertSame(flagship, warroom.getSelection().getSingleSelectedIcon().getEntity());

		engine.getFleetManager(0).getOrderManager().advance(10f);
		BattleGroup group = engine.getBattleGroup(flagship);
		group.clearOrders();
		warroom.processInput(click(warroom, new Vector2f(0, 0), 1));
		assertEquals(BattleOrder.Type.CAPTURE, group.getCurrentOrder().getType());
		// beside the map: a retreat
		engine.getFleetManager(0).getOrderManager().advance(10f);
		warroom.processInput(click(warroom, new Vector2f(0, -5000), 1));
		assertEquals(BattleOrder.Type.RETREAT, group.getCurrentOrder().getType());

		// the carrier's own fighters, once launched, are sent to the point clicked
		for (int i = 0; i < 50; i++) engine.advance(0.1f, new EventList());
		warroom.advance(0.1f);
		for (FighterWing wing : engine.getActiveFighterWings()) {
			if (wing.getSourceShip() != flagship) continue;
			warroom.processInput(click(warroom, wing.getLeader().getLocation(), 0));
			warroom.processInput(click(warroom, new Vector2f(1000, 1000), 1));
		}
		assertEquals(1000f, flagship.getFighterWaypoint().x, 20f);
	}
}
