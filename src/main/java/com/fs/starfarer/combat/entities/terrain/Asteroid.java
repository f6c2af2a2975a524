/*
 * Models an asteroid in combat: a sprite, hitpoints and a collision radius, plus a mass picked
 * from that radius when it is built. Damage arrives through applyDamage, which lowers hitpoints,
 * clamps them at zero and then removes the asteroid from the CombatEngine, with an explosion if
 * the hit is near the viewport. isExpired reports zero hitpoints, and expire forces that state
 * without calling the engine. render draws the sprite only near the viewport, turned to the
 * entity's facing.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatAsteroidAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.prototype.entities.EmitterFactory;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.settings.SpriteWrapper;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class Asteroid extends BaseEntity implements CombatEntityAPI, CombatAsteroidAPI {

	private Sprite sprite;
	private float maxHealth;
	private int fieldId;
	
	private boolean fromRing = false;
	
	public Asteroid() {
	}
	
	/**
	 * @param asteroidSprite sprite to render
	 * @param hitpoints starting and maximum hitpoints
	 * @param size collision radius, also picks the mass
	 * @param rotationRate angular velocity
	 * @param veloX
	 * @param veloY
	 */
	public Asteroid(String asteroidSprite, float hitpoints, float size, float rotationRate, float veloX,	float veloY) {
		// Asteroids built through this constructor are never marked as ring members.
		this(asteroidSprite, hitpoints, size, rotationRate, veloX, veloY, false);
	}
	
	public Asteroid(String asteroidSprite, float hitpoints, float size, float rotationRate, float veloX,	float veloY, boolean fromRing) {
		this.fromRing = fromRing;
		
		sprite = new Sprite(asteroidSprite);
		maxHealth = hitpoints;
		setHitpoints(hitpoints);
		setAngularVelocity(rotationRate);
		setCollisionRadius(size);
		getVelocity().set(veloX, veloY);
		setCollisionClass(CollisionClass.ASTEROID);
		setOwner(100);
		
		// mass steps up with the collision radius
		if (size < 5f) {
			// Each threshold is an exclusive upper bound, so size 12 falls in the third band and
			// gets mass 40, while size 40 or more gets 640.
			setMass(10f);
		} else if (size < 10f) {
			setMass(20f);
		} else if (size < 15f) {
			setMass(40f);
		} else if (size < 20f) {
			setMass(101f);
		} else if (size < 30f) {
			setMass(201f);
		} else if (size < 40f) {
			setMass(320f);
		} else {
			setMass(640f);
		}
		
		// The random factor lies in [0.8, 1.0), so each asteroid gets a grey tint between 204 and
		// 254 per channel, at full alpha.
		int shade = (int)(255 * (0.8f + (float)Math.random() * 0.2f));
		sprite.setColor(new Color(shade, shade, shade, 255));
	}
	
	
	public boolean isFromRing() {
		return fromRing;
	}
	public void setFromRing(boolean fromRing) {
		this.fromRing = fromRing;
	}
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	
	public void cleanup() {
	}
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return EnumSet.of(CombatEngineLayers.ASTEROIDS_LAYER);
	}
	public void init() {
	}
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// The extra 50 units keep an asteroid whose centre is just off screen drawing while its
		// edge is still visible.
		if (!viewport.isNearViewport(getLocation(), getCollisionRadius() + 50)) return;
		
		sprite.setAngle(getFacing());
		sprite.renderAtCenter(getLocation().x, getLocation().y);
	}
	
	public boolean isExpired() {
		if (getHitpoints() <= 0) return true;
		return false;
	}
	public void advance(float amount) {
		
	}
	
	public void scale(float scale) {
		// Scaling by 2 doubles the radius and the sprite's width and height, but the mass set at
		// construction stays as it was.
		setCollisionRadius(getCollisionRadius() * scale);
		sprite.setWidth(sprite.getWidth() * scale);
		sprite.setHeight(sprite.getHeight() * scale);
	}
	
	public DamageResult applyDamage(Vector2f location, DamageImpl damage, boolean friendlyFire, float timeElapsed, Object source) {
		CombatEngine engine = CombatEngine.getInstance();
		
		float damTaken = 0;
		// DPS damage is scaled by its duration (or the frame time), with the multiplier once.
		float damagePerFrame = damage.computeDamageDealt(timeElapsed);

		float effectiveDam = 0;
		if (damagePerFrame > 0) {
			// Reported damage is capped at the remaining hitpoints, so 50 damage against 30
			// hitpoints reports 30.
			effectiveDam += getHitpoints() > damagePerFrame ? damagePerFrame : getHitpoints();
			// Checked once, before any removal, and later reused for both the explosion and the
			// hit particles.
			boolean nearViewport = engine.getViewport().isNearViewport(location, getCollisionRadius() * 1.5f);
			
			setHitpoints(getHitpoints() - damagePerFrame);
			if (getHitpoints() < 0) {
				setHitpoints(0);
			}
			
			if (getHitpoints() <= 0) {
				if (nearViewport) {
					CombatEngine.getInstance().getExplosionSystem().spawnExplosion(this);
				}
				// Happens whether or not the hit was visible; only the explosion effect depends on
				// the viewport.
				engine.removeObject(this);
			}
			if (nearViewport) {
				// The particle count is the reported damage divided by 10, truncated and held to
				// 1..10, so 35 damage gives 3 particles and 500 gives 10.
				engine.addAnimation(EmitterFactory.createHitParticles(location, engine.getSmoothParticles(), (int)Math.min(10, Math.max(1, effectiveDam / 10f))));
			}
		}
		return new DamageResult(damage.getType(), effectiveDam, 0, 0, 0);

	}

	public void expire() {
		// Only marks the asteroid as expired through isExpired; unlike a lethal hit, it neither
		// spawns an explosion nor calls removeObject.
		setHitpoints(0);
	}

	public SpriteAPI getSpriteAPI() {
		// Each call builds a new wrapper around the same sprite.
		return new SpriteWrapper(sprite);
	}

	public CollidableEntity getSource() {
		return null;
	}
}
