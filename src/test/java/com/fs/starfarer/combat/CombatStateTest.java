/*
 * Builds the battle screen for the first mission and plays input through it frame by frame,
 * checking that the player takes over the flagship. The frame helper turns world coordinates into
 * screen coordinates with the engine's viewport, so events land where a real mouse over that world
 * point would. Keys and mouse buttons are sent as down events only and nothing releases them, so
 * their effect lasts over the later empty frames. Setting a new player ship must also strip that
 * ship's AI.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

public class CombatStateTest {

	private CombatState state;
	private CombatViewport view;

	/** One frame of the battle screen with the given key presses (or mouse events) at screen (x, y). */
	private void frame(InputEventClass type, InputEventType kind, float x, float y, int... values) {
		// Builds one event per value, all at the same screen point with a null character and
		// positions rounded to whole pixels; the whole list is handled in a single 1/60-second
		// step.
		EventList events = new EventList();
		for (int value : values) {
			events.add(new InputEventImpl(type, kind, Math.round(view.convertWorldXtoScreenX(x)),
					Math.round(view.convertWorldYtoScreenY(y)), value, '\0'));
		}
		state.advance(1f / 60f, events);
	}

	@Test
	public void keysAndMouseFlyThePlayersShipOnceTheAutopilotIsOff() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		// The screen size is fixed before the state is built, so the viewport's conversions are
		// the same on every run.
		StarfarerSettings.getScreenSettings().setWidth(1024);
		StarfarerSettings.getScreenSettings().setHeight(768);
		state = new CombatState(new BattleMissionBuilder(CombatMain.loadMission(CombatMain.getFirstMissionId())));
		state.init(null);
		CombatEngine engine = CombatEngine.getInstance();
		view = engine.getViewport();
		Ship ship = engine.getPlayerShip();
		// Before any input, the player ship is still flown by its AI.
		assertTrue(ship.getShipAI() != null);
		// These three presses in one frame turn the autopilot off, remove the ship AI and select
		// weapon group 1.
		frame(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_U, Keyboard.KEY_W, Keyboard.KEY_2);
		assertFalse(state.isAutopilotOn());
		assertNull(ship.getShipAI());
		assertSame(ship.getWeaponGroup(1), ship.getSelectedGroup());

		// the left button fires the picked group (the autocannon) at the mouse's point in the world
		Vector2f point = new Vector2f(ship.getLocation().x - 300, ship.getLocation().y + 300);
		frame(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, point.x, point.y, 0);
		// The tolerance is one view multiplier, because the click was rounded to a whole pixel and
		// one pixel covers about that many world units.
		assertEquals(point.x, ship.getMouseTarget().x, view.getViewMult());
		assertEquals(point.y, ship.getMouseTarget().y, view.getViewMult());
		// Sixty empty frames, one second, give the ship time to speed up and the group time to
		// fire.
		for (int i = 0; i < 60; i++) state.advance(1f / 60f, new EventList());
		assertTrue(ship.getVelocity().y > 10);
		int shots = 0;
		// Counts only the shots whose source is the player ship.
		for (BallisticProjectile shot : engine.getObjects().getList(BallisticProjectile.class)) {
			if (shot.getSource() == ship) shots++;
		}
		assertTrue(shots > 0);

		// R targets the enemy nearest the mouse
		Ship enemy = engine.getFleetManager(1).getDeployed().get(2).getShip();
		// The key event carries the enemy's position, so the mouse is over that ship when R is
		// pressed.
		frame(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, enemy.getLocation().x, enemy.getLocation().y, Keyboard.KEY_R);
		assertSame(enemy, ship.getShipTarget());

		// a new flagship is under the player's hand too
		Ship next = engine.getFleetManager(0).getDeployed().get(1).getShip();
		state.setPlayerShip(next);
		assertNull(next.getShipAI());
	}
}
