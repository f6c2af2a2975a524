/*
 * Holds input events in order and works on them in place: consumeKeyboardEvents marks keyboard
 * events consumed, and removeConsumed then drops every consumed event.
 */
package com.fs.starfarer.util.input;

import java.util.ArrayList;
import java.util.Iterator;

public class EventList extends ArrayList<InputEventImpl> {
    
	private static final long serialVersionUID = 1L;

private float offset = 0;
    
    public void removeConsumed () {
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<InputEventImpl> iter = iterator();
        while (iter.hasNext()) {
            InputEventImpl event = iter.next();
            if (event.isConsumed()) {
                iter.remove();
            }
        }
    }
    
    /**
     * Consumes every keyboard input event, but not mouse events
     */
    public void consumeKeyboardEvents () {
        for (InputEventImpl event : this) {
            // isConsumed, isMouseEvent and isKeyboardEvent read fields without checkNotConsumed,
            // so these tests never throw, even on consumed events.
            if (event.isConsumed()) continue;
            if (event.isMouseEvent()) continue;
            if (!event.isKeyboardEvent()) continue;
            event.consume();
        }
    }
    
    
}
