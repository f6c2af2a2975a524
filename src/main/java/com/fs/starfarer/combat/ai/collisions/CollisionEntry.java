/*
 * Pairs a collision body with a kind flag and its own radius, which is kept apart from the body's
 * radius.
 */
package com.fs.starfarer.combat.ai.collisions;

public class CollisionEntry {
    public static final int TYPE_B = 0;
    public static final int TYPE_A = 1;
    private CollisionBody body;
    private int kind;
    private float radius;

    public CollisionEntry(CollisionBody collisionBody, int kind, float radius) {
        this.body = collisionBody;
        this.kind = kind;
        this.radius = radius;
    }

    public float getRadius() {
        return this.radius;
    }

    /**
     * A kind of 1 is type A and 0 is type B, so any other value is neither.
     */
    public boolean isTypeA() {
        if (this.kind == 1) {
            return true;
        }
        return false;
    }

    public boolean isTypeB() {
        if (this.kind == 0) {
            return true;
        }
        return false;
    }

    public CollisionBody getBody() {
        return this.body;
    }
}
