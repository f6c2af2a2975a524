/*
 * Represents one keyboard or mouse event: a position converted through the screen scaler when the
 * event is built, a key or button value, a typed char and modifier flags. After consume(), every
 * getter that calls checkNotConsumed throws a RuntimeException while the static enforceConsume
 * flag is on. Those getters include getX, getY, getEventValue, getEventType, getEventClass and
 * isRepeat. The is...Event predicates, getDX, getDY and getEventChar read fields directly and
 * still answer. Setters store raw values with no scaling, and clone copies every field, including
 * the consumed flag.
 */
package com.fs.starfarer.util.input;

import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.settings.ScreenScaler;
import com.fs.starfarer.settings.StarfarerSettings;

import org.apache.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class InputEventImpl implements Cloneable, InputEventAPI {

	private InputEventClass eventClass;
	private InputEventType eventType;
	
	private int xPos;
	private int yPos;
	private int dx;
	private int dy;
	
	private int eventValue;
	private char eventChar;
	private boolean consumed = false;
	
	private boolean shiftDown = false;
	private boolean ctrlDown = false;
	private boolean altDown = false;
    
    private boolean reserved = false;
    private boolean doubleClick = false;
	
	/**
	 * Static, so one setting covers every instance; turning it off disables the consumed check for
	 * all events at once.
	 */
	private static boolean enforceConsume = true;
	
	/**
	 * Read once when the class loads; every instance and both static mouse getters use this same
	 * reference.
	 */
	private static ScreenScaler screenScaler = StarfarerSettings.getScreenScaler();
	
	// raw mouse position converted through the screen scaler
	public static int getMouseX() {
		// The float result of convertX is cast to int, which truncates toward zero, so 12.7
		// becomes 12.
		return (int) screenScaler.convertX(Mouse.getX());
	}
	public static int getMouseY() {
		return (int) screenScaler.convertY(Mouse.getY());
	}
	
	private static final Logger log = Logger.getLogger(InputEventImpl.class);
	
	public InputEventImpl (InputEventClass eventClass, InputEventType eventType, int x, int y, int value, char chr) {
		this.eventClass = eventClass;
		this.eventType = eventType;
		// Only the constructor scales coordinates; setX and setY store their argument as given, so
		// callers must pass values that are already converted.
		this.xPos = (int) screenScaler.convertX(x);
		this.yPos = (int) screenScaler.convertY(y);
		this.eventValue = value;
		this.eventChar = chr;
	}
	
	/**
	 * Is this event a 'pressed the TAB key' (but not ctrl-tab or alt-tab) event?
	 */
	public boolean isTabGroupEvent () {
		// Goes through the checked getters, so on a consumed event with enforcement on this throws
		// instead of returning false.
		if (getEventClass() == InputEventClass.KEYBOARD_EVENT &&
				getEventType() == InputEventType.KEY_DOWN &&
				getEventValue() == Keyboard.KEY_TAB &&
				!isCtrlDown() &&
				!isAltDown()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isModifierKey () {
		// Tests eventValue alone, without the event class or the consumed check, so it answers for
		// mouse and consumed events too.
		switch (eventValue) {
		case Keyboard.KEY_LMENU:
		case Keyboard.KEY_RMENU:
		case Keyboard.KEY_LCONTROL:
		case Keyboard.KEY_RCONTROL:
		case Keyboard.KEY_LSHIFT:
		case Keyboard.KEY_RSHIFT:
			
		case Keyboard.KEY_LMETA:
		case Keyboard.KEY_RMETA:
			return true;
		}
		return false;
	}
	
	public int getEventValue() {
		// Throws if the event is consumed and enforcement is on.
		checkNotConsumed();
		return eventValue;
	}
	
	public void setEventValue(int eventValue) {
		this.eventValue = eventValue;
	}
	
	public int getX() {
		checkNotConsumed();
		return xPos;
	}
	
	public void setX (int x) {
		this.xPos = x;
	}
	
	public int getY() {
		checkNotConsumed();
		return yPos;
	}
	
	public void setY(int y) {
		this.yPos = y;
	}
	
	/**
	 * dx and dy are never set by the constructor and are not scaled; they hold whatever setDX and
	 * setDY last stored, 0 by default.
	 */
	public int getDX() {
		return dx;
	}
	public void setDX(int dx) {
		this.dx = dx;
	}
	
	public int getDY() {
		return dy;
	}
	public void setDY(int dy) {
		this.dy = dy;
	}
	
	public InputEventClass getEventClass() {
		checkNotConsumed();
		return eventClass;
	}
	
	public void logEvent() {
		log.info("type: " + eventClass + ","
				+ "x:" + xPos + ","
				+ "y:" + yPos + ","
				+ "value:" + eventValue + ","
				+ "subType:" + eventType + ","
				+ "consumed:" + consumed + ","
				+ "char:" + (int) eventChar + "(" + eventChar + ")"
				);
	}

	/**
	 * Unchecked, so EventList can filter on it after consumption.
	 */
	public boolean isConsumed() {
		return consumed;
	}
	/**
	 * The flag is never cleared, so consumption is permanent for this object.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isRepeat() {
		checkNotConsumed();
		// Unlike the other type predicates, this one calls checkNotConsumed first.
		if (eventType == InputEventType.KEY_REPEAT) {
			return true;
		} else {
			return false;
		}
	}

	public InputEventType getEventType() {
		checkNotConsumed();
		return eventType;
	}
	
	public void setEventType(InputEventType eventType) {
		this.eventType = eventType;
	}

	public boolean isMouseEvent() {
		if (eventClass == InputEventClass.MOUSE_EVENT) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isKeyboardEvent() {
		if (eventClass == InputEventClass.KEYBOARD_EVENT) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isKeyUpEvent() {
		if (isKeyboardEvent() && eventType == InputEventType.KEY_UP) {
			return true;
		}
		return false;
	}
	
	public boolean isKeyDownEvent() {
		if (isKeyboardEvent() && eventType == InputEventType.KEY_DOWN) {
			return true;
		}
		return false;
	}
	
	public boolean isMouseUpEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_UP) {
			return true;
		}
		return false;
	}
	
	public boolean isMouseDownEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_DOWN) {
			return true;
		}
		return false;
	}
	
	
	public boolean isLMBDownEvent() {
		// Button value 0 is tested here and 1 in the RMB variants; mouse move and scroll events
		// never match.
		if (isMouseEvent() && eventType == InputEventType.MOUSE_DOWN && eventValue == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLMBEvent() {
		if (isLMBDownEvent() || isLMBUpEvent()) return true;
		return false;
	}
	
	public boolean isRMBEvent() {
		if (isRMBDownEvent() || isRMBUpEvent()) return true;
		return false;
	}
	
	public boolean isLMBUpEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_UP && eventValue == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRMBDownEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_DOWN && eventValue == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRMBUpEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_UP && eventValue == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMouseMoveEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_MOVE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isMouseScrollEvent() {
		if (isMouseEvent() && eventType == InputEventType.MOUSE_SCROLL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returned without the consumed check.
	 */
	public char getEventChar() {
		return eventChar;
	}
	
	public void setEventChar(char eventChar) {
		this.eventChar = eventChar;
	}
	
	private void checkNotConsumed () {
		if (enforceConsume && isConsumed()) {
			throw new RuntimeException("Attempt to access data of a consumed InputEvent");
		}
	}
	
	public static boolean isEnforceConsume() {
		return enforceConsume;
	}
	
	public static void setEnforceConsume(boolean enabled) {
		enforceConsume = enabled;
	}

	public boolean isAltDown() {
		return altDown;
	}

	public void setAltDown(boolean alt) {
		this.altDown = alt;
	}

	public boolean isCtrlDown() {
		return ctrlDown;
	}

	public void setCtrlDown(boolean ctrlDown) {
		this.ctrlDown = ctrlDown;
	}

	public boolean isShiftDown() {
		return shiftDown;
	}

	public void setShiftDown(boolean shiftDown) {
		this.shiftDown = shiftDown;
	}
	
	/**
	 * Only shift, alt and ctrl are tracked, so an event with only a meta key held still counts as
	 * unmodified.
	 */
	public boolean isUnmodified() {
		return !isShiftDown() && !isAltDown() && !isCtrlDown();
	}

	public boolean isDoubleClick() {
		return doubleClick;
	}
	public void setDoubleClick(boolean doubleClick) {
		this.doubleClick = doubleClick;
	}
	
	@Override
	public InputEventImpl clone () {
		InputEventImpl copy;
		try {
			// A shallow copy; every field is a primitive or an enum reference, so changing the
			// copy's fields leaves the original unchanged.
			copy = (InputEventImpl) super.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Reached only if Object.clone refuses; this class implements Cloneable, so callers
			// get a non-null copy.
			return null;
		}
	}
}
