/*
 * Names each kind of mouse and key input event.
 */
package com.fs.starfarer.api.input;

public enum InputEventType {
	MOUSE_MOVE, MOUSE_DOWN, MOUSE_UP, MOUSE_SCROLL, KEY_DOWN, KEY_UP, KEY_REPEAT
}
