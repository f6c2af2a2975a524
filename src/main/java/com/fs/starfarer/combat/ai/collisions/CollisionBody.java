/*
 * Holds the state of a round body for collision handling: position, velocity, radius and mass,
 * plus friction, bounce and drag coefficients and an arbitrary user object. Everything except mass
 * can be replaced after construction, so callers can move, resize or retune a body in place.
 */
package com.fs.starfarer.combat.ai.collisions;

import org.lwjgl.util.vector.Vector2f;

public class CollisionBody {
    private Object userData;
    private Vector2f position;
    private Vector2f velocity;
    private float radius;
    private float friction;
    private float bounce;
    private float drag;
    private float mass;

    /**
     * Leaves userData null.
     */
    public CollisionBody(Vector2f position, Vector2f velocity, float radius, float mass) {
        this(null, position, velocity, radius, mass);
    }

    /**
     * Stores the given vectors themselves rather than copies, so later changes through either
     * reference are shared. Friction, bounce and drag stay 0 until set, and mass has no setter.
     */
    public CollisionBody(Object userData, Vector2f position, Vector2f velocity, float radius, float mass) {
        this.userData = userData;
        this.position = position;
        this.velocity = velocity;
        this.radius = radius;
        this.mass = mass;
    }

    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public float getMass() {
        return this.mass;
    }

    public Vector2f getPosition() {
        return this.position;
    }

    public void setPosition(Vector2f position) {
        this.position = position;
    }

    public Vector2f getVelocity() {
        return this.velocity;
    }

    public void setVelocity(Vector2f velocity) {
        this.velocity = velocity;
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getFriction() {
        return this.friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public float getBounce() {
        return this.bounce;
    }

    public void setBounce(float bounce) {
        this.bounce = bounce;
    }

    public float getDrag() {
        return this.drag;
    }

    public void setDrag(float drag) {
        this.drag = drag;
    }
}
