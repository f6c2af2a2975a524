/*
 * The content is anchored to the pane's top-left and lifted by the offset. scrollTo clamps the
 * offset between zero and the amount by which the content overflows the pane. Each wheel event
 * inside the pane moves one fixed step and is consumed, so nothing else sees it.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

/**
 * Shows a window onto a taller content container. The mouse wheel over the pane scrolls it; the
 * content is clipped to the pane.
 */
public class ScrollPane extends ChildContainerPanel {

	/**
	 * Pixels moved per wheel event, whatever the size of the wheel delta. The field is static and
	 * mutable, so it is shared by every pane.
	 */
	public static float SCROLL_STEP = 30f;

	private ChildContainerPanel content;
	private float offset = 0f;

	public ScrollPane(ChildContainerPanel content, float width, float height) {
		super(width, height);
		this.content = content;
		setClipping(true);
		add(content);
		scrollTo(0);
	}

	public ChildContainerPanel getContentContainer() {
		return content;
	}

	public void scrollTo(float offset) {
		// Example: content 500 high in a 200-high pane gives a maximum offset of 300. Content
		// shorter than the pane cannot scroll.
		float max = Math.max(0, content.getHeight() - getHeight());
		this.offset = Math.max(0, Math.min(max, offset));
		// A negative top pad lifts the content above the pane's top edge by the offset.
		content.getPosition().inTL(0, -this.offset);
	}

	@Override
	public void sizeChanged(float width, float height) {
		// content is null for any call made before the constructor assigns it. Otherwise the
		// offset is clamped again to the new height.
		if (content != null) scrollTo(offset);
	}

	@Override
	protected void processInputImpl(EventList events) {
		for (InputEventImpl event : events) {
			if (event.isConsumed() || !event.isMouseScrollEvent()) continue;
			if (!getPosition().containsEvent(event)) continue;
			// A positive wheel value lowers the offset, which scrolls back toward the top.
			scrollTo(offset - Math.signum(event.getEventValue()) * SCROLL_STEP);
			event.consume();
		}
		super.processInputImpl(events);
	}
}
