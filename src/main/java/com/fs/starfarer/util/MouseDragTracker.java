/*
 * Tracks how far the mouse moved between consecutive update calls, read through getDeltaX and
 * getDeltaY; reset clears the baseline.
 */
package com.fs.starfarer.util;

import com.fs.starfarer.util.input.InputEventImpl;

public class MouseDragTracker {
        private float lastMouseX = -1;
        private float lastMouseY = -1;
        
        private float deltaX = 0;
        private float deltaY = 0;
        
        
        public void update() {
                float mouseX = InputEventImpl.getMouseX();
                float mouseY = InputEventImpl.getMouseY();
                // -1 marks no previous sample, so the first update after reset only records the
                // position and the deltas stay 0; moving from (100, 50) to (104, 47) then gives
                // (4, -3).
                if (lastMouseX != -1) {
                        deltaX = mouseX - lastMouseX;
                        deltaY = mouseY - lastMouseY;
                }
                lastMouseX = mouseX;
                lastMouseY = mouseY;
        }
        
        public void reset() {
                lastMouseX = -1;
                lastMouseY = -1;
                deltaX = 0;
                deltaY = 0;
        }

        public float getDeltaX() {
                return deltaX;
        }

        public float getDeltaY() {
                return deltaY;
        }
}
