/*
 * Checks ChildContainerPanel and components built on it. Input is offered to children from the
 * topmost down, and consumed events are removed from the list afterwards. Children are reordered
 * by sendToBottom and bringToTop, and placed children move with their panel. A Button fires its
 * listener on release over it, or on a press alone in quick mode. Each Child logs the events it
 * sees into the shared seen list.
 */
package com.fs.starfarer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.ui.marketinfo.DualLabelPanel;
import com.fs.starfarer.campaign.ui.marketinfo.LabeledButton;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

public class ChildContainerPanelTest {

	/**
	 * Shared by every Child, so all visits land in one list in order; it is cleared at the start
	 * of the test that reads it.
	 */
	private static List<String> seen = new ArrayList<String>();

	/** Records that it saw a click; the one named "top" takes it. */
	static class Child extends ComponentBase {
		final String name;
		Child(String name) { this.name = name; setSize(50, 50); }
		@Override
		protected void processInputImpl(EventList events) {
			for (InputEventImpl e : events) {
				// A "+" marks an event that was still open when this child saw it, and a "-" one
				// that was already consumed.
				seen.add(name + (e.isConsumed() ? "-" : "+"));
				if (!e.isConsumed() && name.equals("top")) e.consume();
			}
		}
	}

	private static InputEventImpl mouse(InputEventType type, int x, int y) {
		return new InputEventImpl(InputEventClass.MOUSE_EVENT, type, x, y, 0, '\0');
	}

	@Test
	public void topmostChildSeesInputFirstAndConsumedEventsAreDropped() {
		seen.clear();
		ChildContainerPanel panel = new ChildContainerPanel(100, 100);
		Child a = new Child("a"), b = new Child("b"), top = new Child("top");
		// Children are added bottom first, so top, added last, is offered the click first; b and a
		// still see the click, but already consumed.
		panel.add(a);
		panel.add(b);
		panel.add(top);
		EventList events = new EventList();
		events.add(mouse(InputEventType.MOUSE_DOWN, 10, 10));
		panel.processInput(events);
		assertEquals(Arrays.asList("top+", "b-", "a-"), seen);
		// The consumed click is gone from the list once the panel has finished.
		assertTrue(events.isEmpty());
	}

	@Test
	public void sendToBottomAndBringToTopReorderChildren() {
		ChildContainerPanel panel = new ChildContainerPanel(100, 100);
		Child a = new Child("a"), b = new Child("b"), c = new Child("c");
		panel.add(a, b, c);
		// The children list runs from bottom to top: sendToBottom moves c to the front, and
		// bringToTop moves it back to the end.
		panel.sendToBottom(c);
		assertEquals(Arrays.asList(c, a, b), panel.getChildrenNonCopy());
		panel.bringToTop(c);
		assertEquals(Arrays.asList(a, b, c), panel.getChildrenNonCopy());
	}

	@Test
	public void placedChildrenFollowTheirPanel() {
		DualLabelPanel panel = new DualLabelPanel("Supply", "12", Color.white, Color.white);
		// For a 200 by 100 panel at (50, 40), the centre x is 50 + 100 = 150, the top edge is 40 +
		// 100 = 140 and the bottom edge is 40, which is where the two labels are expected.
		panel.setSize(200, 100);
		panel.getPosition().setLocation(50, 40);
		GridCellView top = panel.getChildrenNonCopy().get(0), bottom = panel.getChildrenNonCopy().get(1);
		Position t = top.getPosition(), b = bottom.getPosition();
		assertEquals(150f, t.getCenterX(), 0.01f);
		assertEquals(140f, t.getY() + t.getHeight(), 0.01f);
		assertEquals(150f, b.getCenterX(), 0.01f);
		assertEquals(40f, b.getY(), 0.01f);
	}

	@Test
	public void buttonFiresOnReleaseOverItOrAtOnceInQuickMode() {
		final List<Object> fired = new ArrayList<Object>();
		ButtonListener listener = new ButtonListener() {
			public void actionPerformed(Object source, Object button) { fired.add(button); }
		};
		Button button = LabeledButton.createButton("Go", "graphics/fonts/orbitron12condensed.fnt", Color.white, listener);
		button.setButtonPressedSound(null);
		button.setMouseOverSound(null);
		button.getPosition().setLocation(0, 0);
		// The button's centre, relative to its location at the origin, is used for presses over
		// it.
		int x = (int) button.getWidth() / 2, y = (int) button.getHeight() / 2;

		EventList events = new EventList();
		events.add(mouse(InputEventType.MOUSE_DOWN, x, y));
		// A press over the button with the release at (500, 500), off the button, does not fire.
		events.add(mouse(InputEventType.MOUSE_UP, 500, 500));
		button.processInput(events);
		assertTrue(fired.isEmpty());

		events = new EventList();
		events.add(mouse(InputEventType.MOUSE_DOWN, x, y));
		button.processInput(events);
		assertTrue(fired.isEmpty());
		events = new EventList();
		// A press and a release over the button, sent in separate calls, fire once and pass the
		// button as the second argument.
		events.add(mouse(InputEventType.MOUSE_UP, x, y));
		button.processInput(events);
		assertEquals(Arrays.asList((Object) button), fired);

		// In quick mode a press alone fires, but not while the button is disabled.
		button.setQuickMode(true);
		button.setEnabled(false);
		events = new EventList();
		events.add(mouse(InputEventType.MOUSE_DOWN, x, y));
		button.processInput(events);
		assertEquals(1, fired.size());
		button.setEnabled(true);
		events = new EventList();
		events.add(mouse(InputEventType.MOUSE_DOWN, x, y));
		button.processInput(events);
		assertEquals(2, fired.size());
	}
}
