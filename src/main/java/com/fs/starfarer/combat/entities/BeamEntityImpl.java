/*
 * Implements a beam as a straight segment from a start point to an end point, owned by a source
 * ship whose owner it reports. Most combat-entity methods are fixed stubs: no hitpoints, mass or
 * shield, damage and collision callbacks do nothing, and it never expires. Location is the end
 * point, facing is the angle from start to end, and the collision radius is the segment length
 * plus 25. Each render call draws 24 jittered translucent red lines between the endpoints.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.particle.TexturedLine;
import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class BeamEntityImpl implements BeamEntity, CombatEntityAPI {
	
	/**
	 * Start and end points. The getters hand out these same objects, and setFacing edits from in
	 * place.
	 */
	private Vector2f from = new Vector2f();
	private Vector2f to = new Vector2f();
	private DamageImpl damage;
	private Ship source;
	private float impactMass = 0;
	
	private CollisionClass collisionClass = CollisionClass.RAY;
	private AI ai = null;
	private boolean ghost = false;

	/**
	 * Starts empty, so pierces() is false for every class until addPierced is called.
	 */
	private EnumSet<CollisionClass> piercedClasses = EnumSet.noneOf(CollisionClass.class);
	public void addPierced(CollisionClass cc) {
		piercedClasses.add(cc);
	}
	public boolean pierces(CollisionClass cc) {
		return piercedClasses.contains(cc);
	}

	
	public Vector2f getFrom() {
		return from;
	}

	public Vector2f getTo() {
		return to;
	}
	
	public boolean canCauseInsideBoundsCollision() {
		return true;
	}
	
	private TexturedLine beamLine;
	private Vector2f velocity = new Vector2f();
	
	/**
	 * Alpha rises from 10 at the start colour to 30 at the end colour, so the line is more opaque
	 * toward the end.
	 */
	public BeamEntityImpl() {
		beamLine = new TexturedLine();
		beamLine.setColorFrom(new Color(255, 70, 70, 10));
		beamLine.setColorTo(new Color(255, 70, 70, 30));
		
		beamLine.setWidth(7);
	}
	

	public void render() {
		float fromX = from.x; float fromY = from.y;
		float toX = to.x; float toY = to.y;
		
		// unit vector pointing from the start of the beam towards its end
		Vector2f normal = Utils.getUnitVector(Utils.getVectorAngle(Vector2f.sub(new Vector2f(toX, toY), new Vector2f(fromX, fromY), new Vector2f())));
		beamLine.preBatch();
		// Each of the 24 passes starts (i + 3) * 2 units along the beam, so i = 0 starts 6 units
		// in and i = 23 starts 52 units in. Both ends jitter by up to 1.5 units per axis.
		float div = 24;
		for (int i = 0; i < div; i++) {
		
			float addw = ((float)Math.random() - 0.5f) * 3f;
			float addh = ((float)Math.random() - 0.5f) * 3f;
			float step = (i + 3)*2;
			beamLine.setFrom(fromX + addw + normal.x * step, fromY + addh + normal.y * step);		

			// The end is pushed one unit past to along the beam direction, plus its own jitter.
			beamLine.setTo(toX + ((float)Math.random() - 0.5f) * 3f + normal.x, toY + ((float)Math.random() - 0.5f) * 3f + normal.y);
			
			beamLine.renderFixed();
		}
		beamLine.postBatch();
	}
	
	
	public Ship getSourceShip() {
		return source;
	}
	/**
	 * The cast requires a Ship instance or null.
	 */
	public void setSource(ShipAPI source) {
		this.source = (Ship) source;
	}
	public DamageImpl getDamage() {
		return damage;
	}

	public DamageImpl getDamageImpl() {
		return damage;
	}
	public void setDamage(DamageImpl damage) {
		this.damage = damage;
	}
	
	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
	
	/**
	 * Reads the source ship's owner on each call, so setSource must have been called first.
	 */
	public int getOwner() {
		return source.getOwner();
	}
	
	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	
	public void advance(float amount) {
	}

	public void cleanup() {
		
	}

	public AI getAI() {
		return ai;
	}

	public boolean isExpired() {
		return false;
	}

	public void setAI(AI ai) {
		this.ai = ai;
	}

	public boolean isGhost() {
		return ghost;
	}

	public void setGhost(boolean ghost) {
		this.ghost = ghost;
	}

	public void wasShortened(Vector2f newFrom, Vector2f newTo,
			CollidableEntity entity) {
		
	}

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean bypassShields, float piercingLevel, Object collided) {
		return new DamageResult();
	}

	public void init() {
		
	}

	public float getImpactMass() {
		return impactMass;
	}

	public void setImpactMass(float impactMass) {
		this.impactMass = impactMass;
	}

	public WeaponAPI getWeapon() {
		return null;
	}

	public Object getSource() {
		return getSourceShip();
	}
	
	public void notifyDealtDamage(Vector2f point, DamageResult damageResult,
			CollidableEntity hitEntity) {

	}

	/**
	 * Returns the end point by reference, so changing the result moves the beam's end.
	 */
	public Vector2f getLocation() {
		return to;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	/**
	 * A 100-unit beam gets radius 125. setCollisionRadius ignores its argument, so this value
	 * cannot be overridden.
	 */
	public float getCollisionRadius() {
		return Utils.getDistance(from, to) + 25f;
	}

	public BoundsAPI getExactBounds() {
		return null;
	}

	public float getFacing() {
		return Utils.getAngle(from, to);
	}

	/**
	 * Keeps the end point fixed and the length unchanged, placing the start length units from the
	 * end in the direction facing + 180.
	 */
	public void setFacing(float facing) {
		float length = Utils.getDistance(from, to);
		from.set(Utils.getUnitVector(facing + 180f));
		from.scale(length);
		Vector2f.add(from, to, from);
	}

	public float getHitpoints() {
		return 0;
	}

	public float getHullLevel() {
		return 1;
	}

	public float getMaxHitpoints() {
		return 0;
	}

	public ShieldAPI getShield() {
		return null;
	}

	public float getMass() {
		return 0;
	}

	public void setMass(float mass) {
	}

	public void setOwner(int owner) {
		throw new RuntimeException("setOwner() unavailable on beam objects as they're attached to the firing entity. Set the owner of the entity instead");
	}

	public float getAngularVelocity() {
		return 0;
	}

	public void setAngularVelocity(float velocity) {
	}

	public void setCollisionRadius(float collisionRadius) {
	}

	
}
