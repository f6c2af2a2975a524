/*
 * Holds a mutable float min and max, both 0 by default; nothing here keeps min at or below max.
 */
package com.fs.starfarer.combat.ai.collisions;

public class Range {
    private float min;
    private float max;

    public float getMin() {
        return this.min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return this.max;
    }

    public void setMax(float max) {
        this.max = max;
    }
}
