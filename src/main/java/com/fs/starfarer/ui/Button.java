/*
 * Wraps one content item and takes its size, tracks hover and press state from input events, and
 * fires the listener with a sound. processInput handles a disabled button before the normal input
 * path. processInputImpl handles mouse and shortcut events for an active button. advanceImpl turns
 * the hover state into a glow that it passes to the content each frame.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.ui.components.ListItemBase;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

/**
 * A clickable frame around its content. The content glows while the mouse is over the button. A
 * click fires the listener when the button is released over it, or at once in quick mode; a
 * shortcut key fires it too. A disabled button only plays its disabled sound.
 */
public class Button extends ChildContainerPanel implements ButtonAPI {

	private ListItemBase content;
	private ButtonListener listener;
	private Object customData;
	private boolean quickMode = false;
	private boolean mouseOver = false, pressed = false;
	private Fader glow = new Fader(0f, 0.1f, 0.25f);
	/**
	 * -1 means no shortcut. Otherwise it is compared with the event value of key-down events.
	 */
	private int shortcut = -1;

	private String buttonPressedSound = "ui_button_pressed";
	private String buttonDisabledPressedSound = "ui_button_disabled_pressed";
	private String mouseOverSound = "ui_button_mouseover";

	public Button(ListItemBase content, ButtonListener listener) {
		this.content = content;
		this.listener = listener;
		// The button takes the content's size, and sizeChanged later passes any new button size on
		// to the content, so the two stay the same size.
		setSize(content.getWidth(), content.getHeight());
		add(content).inBL(0, 0);
	}

	@Override
	public void sizeChanged(float width, float height) {
		if (content != null && (content.getWidth() != width || content.getHeight() != height)) {
			content.setSize(width, height);
		}
	}

	public Object getCustomData() {
		return customData;
	}
	public void setCustomData(Object customData) {
		this.customData = customData;
	}

	public void setQuickMode(boolean quickMode) {
		this.quickMode = quickMode;
	}

	public void setButtonPressedSound(String id) {
		buttonPressedSound = id;
	}
	public void setButtonDisabledPressedSound(String id) {
		buttonDisabledPressedSound = id;
	}
	public void setMouseOverSound(String id) {
		mouseOverSound = id;
	}

	public void setShortcut(int key, boolean putLast) {
		shortcut = key;
	}

	/**
	 * Whether the button takes clicks now: enabled and not faded out.
	 */
	public boolean isActive() {
		return isEnabled() && getFader().getBrightness() > 0 && !getFader().isFadingOut();
	}

	@Override
	public void processInput(EventList events) {
		// A disabled button consumes left presses inside its area and plays the disabled sound,
		// and skips the normal input path entirely. Handlers that run later see those clicks as
		// consumed, and clearing the hover flag lets the glow fade.
		if (!isEnabled()) {
			for (InputEventImpl event : events) {
				if (!event.isConsumed() && event.isLMBDownEvent() && getPosition().containsEvent(event)) {
					playSound(buttonDisabledPressedSound);
					event.consume();
				}
			}
			mouseOver = false;
			return;
		}
		super.processInput(events);
	}

	@Override
	protected void processInputImpl(EventList events) {
		super.processInputImpl(events);
		// The superclass pass runs first, so any event it consumes is skipped below. A button that
		// is faded out or fading out ignores input even while it is enabled.
		if (!isActive()) return;
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (event.isMouseEvent()) {
				boolean over = getPosition().containsEvent(event);
				// The hover sound plays only on entering, when the flag goes from false to true.
				if (over && !mouseOver) playSound(mouseOverSound);
				mouseOver = over;
				if (!over) {
					// Releasing outside the button cancels a press, so dragging off and letting go
					// does not fire it.
					if (event.isLMBUpEvent()) pressed = false;
					continue;
				}
				// In normal mode a press only arms the button, and the release over it fires.
				// Quick mode fires on the press itself and never sets pressed.
				if (event.isLMBDownEvent()) {
					event.consume();
					if (quickMode) {
						fire(event);
					} else {
						pressed = true;
					}
				} else if (event.isLMBUpEvent() && pressed) {
					event.consume();
					pressed = false;
					fire(event);
				}
			} else if (shortcut >= 0 && event.isKeyDownEvent() && event.getEventValue() == shortcut) {
				event.consume();
				fire(event);
			}
		}
	}

	private void fire(InputEventImpl event) {
		playSound(buttonPressedSound);
		// The pressed sound plays even when there is no listener.
		if (listener != null) listener.actionPerformed(event, this);
	}

	private void playSound(String id) {
		// A null id plays nothing, so setting a sound to null silences it.
		if (id != null && Global.getSoundPlayer() != null) {
			Global.getSoundPlayer().playUISound(id, 1f, 1f);
		}
	}

	@Override
	protected void advanceImpl(float amount) {
		// isEnabled is checked here as well, so a button that is disabled while hovered does not
		// keep glowing.
		if (mouseOver && isEnabled()) {
			glow.fadeIn();
		} else {
			glow.fadeOut();
		}
		glow.advance(amount);
		content.setGlowAmount(glow.getBrightness());
		// The superclass advance runs after the glow has been updated.
		super.advanceImpl(amount);
	}
}
