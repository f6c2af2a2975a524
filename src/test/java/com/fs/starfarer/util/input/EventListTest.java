/*
 * Checks EventList and InputEventImpl. Consuming keyboard events marks only those events, and
 * removeConsumed drops whatever was consumed. A consumed event throws from checked getters such as
 * getEventValue, unless enforcement is turned off globally.
 */
package com.fs.starfarer.util.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;

public class EventListTest {

	/**
	 * Builds a keyboard event at (0, 0) with no character.
	 */
	private static InputEventImpl key(InputEventType type, int key) {
		return new InputEventImpl(InputEventClass.KEYBOARD_EVENT, type, 0, 0, key, '\0');
	}

	@Test
	public void consumingKeyboardEventsLeavesMouseEventsAndRemoveConsumedDropsThem() {
		EventList events = new EventList();
		InputEventImpl tab = key(InputEventType.KEY_DOWN, Keyboard.KEY_TAB);
		InputEventImpl click = new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, 10, 20, 0, '\0');
		InputEventImpl move = InputEvents.createDefaultEvent();
		events.add(tab);
		events.add(click);
		events.add(move);
		assertTrue(tab.isTabGroupEvent());
		assertTrue(click.isLMBDownEvent());
		assertTrue(move.isMouseMoveEvent());

		// Only the tab key event is consumed, so removeConsumed leaves the click and the move, in
		// that order.
		events.consumeKeyboardEvents();
		assertTrue(tab.isConsumed());
		assertFalse(click.isConsumed());
		events.removeConsumed();
		assertEquals(2, events.size());
		assertSame(click, events.get(0));
	}

	@Test
	public void aConsumedEventRefusesItsCheckedGettersUnlessEnforcementIsOff() {
		InputEventImpl event = key(InputEventType.KEY_REPEAT, Keyboard.KEY_A);
		event.setCtrlDown(true);
		event.consume();
		// Queries about kind and modifiers still answer after consumption, and Ctrl down means the
		// event is not unmodified; getEventValue throws instead.
		assertTrue(event.isKeyboardEvent());
		assertFalse(event.isUnmodified());
		try {
			event.getEventValue();
			fail();
		} catch (RuntimeException expected) {
		}
		// Enforcement is a static switch, so it is turned back on in the finally block for other
		// tests. While it is off, isRepeat and a clone's value can be read.
		InputEventImpl.setEnforceConsume(false);
		try {
			assertTrue(event.isRepeat());
			assertEquals(Keyboard.KEY_A, event.clone().getEventValue());
		} finally {
			InputEventImpl.setEnforceConsume(true);
		}
	}
}
