/*
 * Builds synthetic input events from the current mouse state.
 */
package com.fs.starfarer.util.input;

import org.lwjgl.input.Mouse;

import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;

public class InputEvents {

	/**
	 * A mouse move to where the mouse is now: it changes nothing, but lets a panel update its
	 * hover state in an input pass of its own.
	 */
	public static InputEventImpl createDefaultEvent() {
		// The mouse position is read at the moment of the call.
		return new InputEventImpl(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_MOVE, Mouse.getX(), Mouse.getY(), -1, '\0');
	}
}
