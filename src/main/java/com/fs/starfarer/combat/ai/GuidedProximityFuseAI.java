/*
 * Runs a guided, mine-style missile that steers toward a target, watches for enemies nearby and
 * detonates by spawning a damaging explosion. The constructor sets up a MissileAI for steering and
 * calls updateDamage, which loads fuse and explosion settings from the spec's behavior JSON. Each
 * advance either steers and scans for enemies, or, once trigger has primed the missile, holds it
 * in place, counts down the delay and pulses a glow until explode runs. With no delay, trigger
 * explodes at once. Getting or setting the target passes through to the steering AI.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.missile.MissileAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.DamagingExplosion;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.specs.EntitySpawner;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class GuidedProximityFuseAI implements AI, MissileAIPlugin, GuidedMissileAI, ProximityFuseAI {

	private CombatEngine engine;
	private ProximityFuseAI.FuseProjectile projectile;
	private Missile missile;
	private BaseProjectileSpec spec;

	private float range;
	private DamagingExplosionSpec explosionSpec;

	private static Logger log = Logger.getLogger(GuidedProximityFuseAI.class);
	
	private boolean slowToMaxSpeed = false;
	
	private MissileAI steeringAI;
	
	private float delay;
	private java.lang.String pingSound;
	private java.lang.String windupSound;
	private Color pingColor;
	private float pingRadius;
	private float pingDuration;
	private float windupDelay;
	private boolean primed = false;
	private boolean playedWindup = false;
	private float elapsedSincePrimed = 0;
	
	public GuidedProximityFuseAI(ProximityFuseAI.FuseProjectile projectile) {

	}


	public GuidedProximityFuseAI(ProximityFuseAI.FuseProjectile projectile, Vector2f targetLoc, BaseProjectileSpec spec) {
		super();
		
		this.spec = spec;
		this.projectile = projectile;
		missile = (Missile) projectile;
		engine = CombatEngine.getInstance();
		
		steeringAI = new MissileAI(missile, targetLoc, false);
		steeringAI.setUseMineSteering(true);
		steeringAI.setDirectAim(true);
		steeringAI.setRetargetNearest(true);
		
		missile.setEmpResistance(100000);
		missile.setMine(true);
		
		// updateDamage must run before the next line because it builds explosionSpec, whose radius
		// becomes the mine explosion range.
		updateDamage();
		
		missile.setMineExplosionRange(explosionSpec.getRadius());
		// A placeholder countdown: until priming, advance replaces it every frame with delay + 1.
		missile.setUntilMineExplosion(1000);
		missile.setMinePrimed(false);
		
	}
	
	/**
	 * The ping and windup settings are read only when delay > 0, and otherwise stay at their
	 * defaults. "range" is required: if it is missing, getDouble throws, the error is logged and
	 * the explosion spec is never built. Maximum damage is the projectile's damage and minimum
	 * damage is half of it, so a damage of 500 gives 500 and 250.
	 */
	public void updateDamage() {
		JSONObject data = spec.getBehaviorJSON();
		try {
			delay = (float) data.optDouble("delay", 0);
			
			if (delay > 0) {
				pingRadius = (float) data.optDouble("pingRadius", 0);
				pingDuration = (float) data.optDouble("pingDuration", 0);
				pingColor = FieldSerializer.optColor(data, "pingColor", Color.white);
				pingSound = data.optString("pingSound", "");
				windupSound = data.optString("windupSound", "");
				windupDelay = (float) data.optDouble("windupDelay", 0);
			}
			slowToMaxSpeed = data.optBoolean("slowToMaxSpeed", false);
			
			range = (float) data.getDouble("range");
			// data now points at the nested object, so later reads come from the explosion
			// settings.
			data = data.getJSONObject("explosionSpec");
			explosionSpec = DamagingExplosionSpec.loadFromJSON(data);
			explosionSpec.setDamageType(projectile.getDamage(null, null).getType());
			explosionSpec.setMaxDamage(projectile.getDamage(null, null).getDamage());
			explosionSpec.setMinDamage(projectile.getDamage(null, null).getDamage() / 2f);
			explosionSpec.setEffect(spec.getOnHitEffect());
		} catch (JSONException e) {
			log.error(e, e);
		}
	}

	@Override
	public void advance(float amount) {
		missile.setUntilMineExplosion(delay + 1f);
		
		if (primed) {
			// While primed, the missile brakes and spins in place instead of steering.
			Ship.ShipCommand command = new Ship.ShipCommand(Ship.ShipCommandType.DECELERATE, null);
			missile.giveCommand(command);
			command = new Ship.ShipCommand(Ship.ShipCommandType.TURN_RIGHT, null);
			missile.giveCommand(command);

			// Computed before elapsedSincePrimed grows, so this frame's countdown lags by one
			// frame.
			float untilDet = delay - elapsedSincePrimed;
			missile.setUntilMineExplosion(untilDet);
			missile.setMinePrimed(true);

			// The windup plays only once, on the first frame where the time left falls below
			// windupDelay.
			if (!playedWindup && untilDet < windupDelay) {
				playedWindup = true;
				if (!windupSound.isEmpty()) {
					Global.getSoundPlayer().playSound(windupSound, 1f, 1f, missile.getLocation(), new Vector2f());
				}
			}

			// The clamp keeps fraction below 1. For example, with delay 2 and 1 s elapsed,
			// untilDet is 1, fraction is 0.5 and quad is 0.25, so cos(25) ≈ 0.99. The pulse
			// quickens as quad grows.
			if (untilDet < 0.1f) untilDet = 0.1f;
			float fraction = 1f - untilDet / delay;
			float quad = fraction * fraction;

			elapsedSincePrimed += amount;
			
			float op = (float) Math.cos(100f * quad);
			
			// The glow fades in over the first half second after priming, scaling linearly with
			// the elapsed time.
			float fadeIn = 0.5f;
			if (elapsedSincePrimed < fadeIn) {
				float fadeStart = 0f;
				if (elapsedSincePrimed < fadeStart) {
					op = 0f;
				} else {
					op *= (elapsedSincePrimed - fadeStart) / (fadeIn - fadeStart);
				}
			}
			
			// Doubling and clamping to the 0 to 1 range makes the negative half of the cosine dark
			// and saturates the positive peaks.
			op *= 2f;
			if (op > 1f) op = 1f;
			if (op < 0f) op = 0f;

			missile.setGlowRadius(op * pingRadius * 0.25f);
			missile.setRenderGlowAbove(true);
			missile.setShineBrightness(op * 0.4f);

			if (elapsedSincePrimed >= delay) {
				explode();
			}

			// While primed, returning here skips steering and the proximity scan.
			return;
		} 
		
		// A projectile that fades out without doing damage still detonates, or primes if it has a
		// delay.
		if (projectile.isFading() && !projectile.didDamage()) {
			trigger();
			return;
		}
		
		steeringAI.advance(amount);
		
		if (projectile instanceof Missile && slowToMaxSpeed) {
			Missile m = (Missile) projectile;
			if (!m.isFizzling()) {
				Ship.ShipCommand command;
				command = new Ship.ShipCommand(Ship.ShipCommandType.TRIGGER_AUTO_SLOWDOWN, null);
				m.giveCommand(command);
			}
		}
		
		Ship shootingShip = projectile.getSourceShip();
		
		// Finds the nearest enemy of the firing ship's original owner within range, among ships,
		// fighters and both missile classes.
		CollidableEntity closest = AIUtils.findClosestEnemy(
				this.projectile.getLocation(),
				shootingShip.getOriginalOwner(), range,
				new CollisionClass[]{
					CollisionClass.SHIP,
					CollisionClass.FIGHTER,
					CollisionClass.MISSILE_NO_FF,
					CollisionClass.MISSILE_FF});
		
		if (closest == null) return;
		
		float distToClosest = Utils.getDistance(
						closest.getLocation(), 
						this.projectile.getLocation());

		// First a coarse test against the collision radius, then a finer one against the radius
		// from getTargetRadius. A range of 0 disables the proximity trigger. With range 100 and
		// collision radius 50, the first test passes below 150.
		if (distToClosest < range + closest.getCollisionRadius() && range > 0) {
			float m = AIUtils.getTargetRadius(this.projectile.getLocation(), closest, true);
			if (distToClosest < range + m) {
				trigger();
				return;
			}
		}
	}

	private void trigger() {
		if (delay <= 0) {
			explode();
		} else {
			primed = true;
			missile.setFlightTime(0f);
			missile.setTimeSinceFizzling(0f);
			// pingDuration only gates the flash: the two particles use a fixed 0.25 duration, one
			// at pingRadius and one at a quarter of it.
			if (pingDuration > 0) {
				CombatEngine.getInstance().addHitParticle(missile.getLocation(), new Vector2f(), pingRadius, 1, 0.25f, pingColor);
				CombatEngine.getInstance().addHitParticle(missile.getLocation(), new Vector2f(), pingRadius * 0.25f, 1, 0.25f, Color.white);
			}
			if (!pingSound.isEmpty()) {
				Global.getSoundPlayer().playSound(pingSound, 1f, 1f, missile.getLocation(), new Vector2f());
			}
		}
	}
	
	/**
	 * The projectile is removed before the null check, so a missing explosion spec still removes
	 * the missile and returns null.
	 */
	public DamagingExplosion explode() {
		engine.removeObject(projectile);
		if (explosionSpec == null) return null;
		
		DamagingExplosion explosion = (DamagingExplosion) EntitySpawner.spawn(
				projectile.getSourceShip(), 
				(Weapon) null, 
				(Object) explosionSpec, 
				projectile.getLocation(),
				0f,
				new Vector2f());
		explosion.removeDamagedAlready(projectile.getSourceShip());
		// The projectile's damage multiplier carries over into the explosion's extra damage
		// multiplier.
		explosion.setExtraDamageMult(explosion.getExtraDamageMult() * projectile.getDamage(null, null).getMultiplier());
		return explosion;
	}
	
	@Override
	public void render() {

	}

	@Override
	public CombatEntityAPI getTarget() {
		return steeringAI.getTarget();
	}

	@Override
	public void setTarget(CombatEntityAPI target) {
		steeringAI.setTarget(target);
	}

}
