/*
 * Callbacks that receive the event and the cell when the pointer enters or leaves that cell.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.InputEventImpl;

public interface HoverListener {
	public void mouseEnter(InputEventImpl event, GridCellView self);
	public void mouseLeave(InputEventImpl event, GridCellView self);
}
