/*
 * What a container needs from a child: placement and sizing through its position, parent links,
 * and per-frame input, advance and render.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.EventList;

/**
 * A view that a ChildContainerPanel holds, places, and drives each frame.
 */
public interface GridCellView {
	Position getPosition();
	Position setSize(float width, float height);
	ChildContainerPanel getParent();
	void setParent(ChildContainerPanel parent);
	void processInput(EventList events);
	void advance(float amount);
	void render(float alphaMult);
}
