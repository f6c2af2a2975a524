/*
 * Steers a splitting missile with a wrapped MissileAI and, once it is close to its target and
 * roughly facing it, removes the missile and releases a spread of submunitions. The constructor
 * reads the split and submunition settings from the config JSON, adjusts the submunition spec, and
 * builds the steering AI with splitRange as its zero-offset range. Each advance call adds to the
 * flight time, decides whether checkSplit may run, and passes the submunition speed to the
 * steering AI once the missile is near the target. checkSplit does the range and angle test; when
 * it passes, it spawns an optional empty casing, visual effects and numShots projectiles whose
 * damage, emp and type are replaced from the settings. Getting or setting the target goes straight
 * to the steering AI, so both steering and the split test use the same target.
 */
package com.fs.starfarer.combat.ai.missile;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.ProximityFuseAI;
import com.fs.starfarer.combat.entities.BallisticProjectile;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.MovingRay;
import com.fs.starfarer.combat.entities.PlasmaShot;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.ParticleEffects;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.SmokeEffectSpec;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.loading.specs.ProjectileSpawner;
import com.fs.starfarer.loading.specs.ConfigSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.damage.DebrisParticleSystem;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.lwjgl.util.vector.Vector2f;

public class MirvAI implements AI, GuidedMissileAI, MissileAIPlugin {

	private static Logger log = Logger.getLogger(MirvAI.class);
	
	private MissileAI steeringAI;
	
	private Missile missile;
	/**
	 * Distance from the target's edge at which splitting is allowed, randomized once in the
	 * constructor by adding up to splitRangeRange.
	 */
	private float splitRange;
	private float splitRangeRange;
	/**
	 * Flight time that must pass before a normal split check, in the units of advance's amount;
	 * canSplitEarly can bypass it.
	 */
	private float minTimeToSplit;
	private int numShots;
	/**
	 * Total spread width in degrees, centered on the missile's facing plus arcOffset.
	 */
	private float arc;
	private float arcOffset;
	private float hitpoints;
	
	/**
	 * Speed each submunition gains relative to the missile's own velocity, plus a random extra of
	 * up to spreadSpeedRange.
	 */
	private float spreadSpeed;
	private float spreadSpeedRange;
	private float projectileRange;
	private float spreadInaccuracy;
	private String splitSound;
	private Object projSpec; // either ProjectileSpec or MissileSpec
	/**
	 * Stays null unless the emptySpec id resolves to a spec, in which case checkSplit spawns a
	 * casing from it.
	 */
	private Object emptySpec = null;
	
	private float damage;
	private float impact;
	private float emp;
	private DamageType damageType;
	private SmokeEffectSpec smokeSpec;
	
	private boolean evenSpread = false;
	private boolean canSplitEarly = false;
	
	private float timeSinceLaunch = 0;
	
	public MirvAI(Missile missile, ConfigSpec spec, Vector2f target) {
		this.missile = missile;
		
		// If a required key is missing, reading stops at that key, the error is logged, later
		// fields keep their defaults and the constructor still finishes.
		try {
			splitRange = (float) spec.getSettings().getDouble("splitRange");
			splitRangeRange = (float) spec.getSettings().optDouble("splitRangeRange", 0f);
			minTimeToSplit = (float) spec.getSettings().getDouble("minTimeToSplit");
			
			
			arc = (float) spec.getSettings().getDouble("arc");
			arcOffset = (float) spec.getSettings().optDouble("arcOffset", 0f);
			hitpoints = (float) spec.getSettings().getDouble("hitpoints");
			
			spreadSpeed = (float) spec.getSettings().getDouble("spreadSpeed");
			spreadSpeedRange = (float) spec.getSettings().optDouble("spreadSpeedRange", 0f);
			spreadInaccuracy = (float) spec.getSettings().optDouble("spreadInaccuracy", 0f);
			projectileRange = (float) spec.getSettings().optDouble("projectileRange", 300);
	        damage = (float) spec.getSettings().getDouble("damage");
	        impact = (float) spec.getSettings().optDouble("impact", 1);
	        emp = (float) spec.getSettings().optDouble("emp", 0);

	        splitSound = spec.getSettings().optString("splitSound", "");
	        
	        numShots = spec.getSettings().getInt("numShots");
	        evenSpread = spec.getSettings().optBoolean("evenSpread", false);
	        canSplitEarly = spec.getSettings().optBoolean("canSplitEarly", false);

	        projSpec = WeaponSpecRegistry.getWeaponSpec(spec.getSettings().getString("projectileSpec"));
		    // A ProjectileSpec is cloned before speed and range are set; damage set on the clone
		    // is replaced on each spawned shot in checkSplit.
		    if (projSpec instanceof ProjectileSpec) {
		    	projSpec = ((ProjectileSpec)projSpec).clone();
		    	((ProjectileSpec)projSpec).setDamage(new DamageImpl(1f, false, DamageType.ENERGY));
				((ProjectileSpec)projSpec).setSpeed(spreadSpeed);
				((ProjectileSpec)projSpec).setRange(projectileRange);
		    } else if (projSpec instanceof MissileSpec) {
		    	// For a missile submunition, explosion damage comes from this missile's own damage
		    	// type and amount, with a minimum of 0.
		    	DamagingExplosionSpec spec2 = ((MissileSpec)projSpec).getExplosionSpec();
		    	if (spec2 != null) {
		    		spec2.setDamageType(missile.getDamage().getType());
		    		spec2.setMaxDamage(missile.getDamage().getDamage());
		    		spec2.setMinDamage(0);
		    	}
		    }
		    
	        emptySpec = WeaponSpecRegistry.getWeaponSpec(spec.getSettings().optString("emptySpec", "not a valid weapon spec id that will result in null weapon being returned"));
	        
					        
	        smokeSpec = SmokeEffectSpec.fromJson(spec.getSettings().getJSONObject("smokeSpec"));
	        
	        damageType = FieldSerializer.readEnum(spec.getSettings(), "damageType", DamageType.class, DamageType.OTHER);
			
		} catch (JSONException ex) {
			log.error(ex, ex);
		}
		
		// Example: splitRange 500 and splitRangeRange 200 give a fixed value somewhere in [500,
		// 700) for this missile's lifetime.
		splitRange += splitRangeRange * (float) Math.random();
		this.missile = missile;
		steeringAI = new MissileAI(missile, target, false);
		steeringAI.setZeroOffsetRange(splitRange);
	}



	@Override
	public void advance(float amount) {
		// A fading missile neither steers nor splits.
		if (missile.isFading()) return;

		timeSinceLaunch += amount;
		
		// Stays 1000 without a target or when the closing speed is 10 or less, so only the
		// minTimeToSplit path can start a split.
		float timeToSplit = 1000f;
		
		// Estimates seconds until the missile reaches three quarters of splitRange from the
		// target's edge. Example: distance 1000, radius 100 and splitRange 400 give 1000 - 100 -
		// 300 = 600; at closing speed 300 that is 2.
		CollidableEntity target = (CollidableEntity) steeringAI.getTarget();
		if (target != null) {
			float distance = Utils.getDistance(target.getLocation(), missile.getLocation());
			distance -= target.getCollisionRadius();
			distance -= splitRange * 0.75f;
			if (distance < 0) distance = 0;

			float closingSpeed = AIUtils.getClosingSpeed(missile, target);
			if (closingSpeed > 10) {
				timeToSplit = distance / closingSpeed;
			}
		}
		
		// with canSplitEarly, split early if the target would be reached before the minimum split time
		if (timeSinceLaunch >= minTimeToSplit || (canSplitEarly && timeSinceLaunch > 1f && timeToSplit < minTimeToSplit - timeSinceLaunch)) {
			checkSplit(amount);
		}
		
		// checkSplit may already have run this frame; a fizzling missile only skips steering.
		if (missile.isFizzling()) return;
		
		
		// Within splitRange plus radius plus 100 of the target's center, the steering AI leads the
		// target at the submunition speed; for a missile submunition it uses the larger of
		// spreadSpeed and that missile's engine max speed.
		if (target != null && Utils.getDistance(target.getLocation(), missile.getLocation()) < splitRange + target.getCollisionRadius() + 100f) {
			float spreadSpeed = this.spreadSpeed;
			if (projSpec instanceof MissileSpec) {
				spreadSpeed = Math.max(spreadSpeed, ((MissileSpec)projSpec).getProjectileSpec().getEngineSpec().getMaxSpeed());
			}
			steeringAI.setProjSpeedOverride(spreadSpeed * 1f);
		}
		steeringAI.advance(amount);
	}



	/**
	 * Returns true only when the missile was removed and submunitions were spawned; a missing
	 * target or a failed test returns false and changes nothing.
	 */
	public boolean checkSplit(float amount) {
		CollidableEntity target = (CollidableEntity) steeringAI.getTarget();
		if (target == null) return false;
		
		float distance = Utils.getDistance(target.getLocation(), missile.getLocation());
		float facing = missile.getFacing();
		float targetAngle = Utils.getAngle(missile.getLocation(), target.getLocation());
		float angleDiff = Utils.getAngleDiff(facing, targetAngle);
		
		float roidSize = 2*target.getCollisionRadius();
		
		// allowed angle off target: a fraction of the angle the target covers, widened by the spread arc
		float cone = 360f * (roidSize / (2f * (float)Math.PI * distance)); 
		float weight = 0.1f;
		cone = cone * weight + Math.max(0, arc - 1.5f);
		
		if (distance < splitRange + target.getCollisionRadius() && angleDiff < cone) {
			CombatEngine instance = CombatEngine.getInstance();
			// The rest of the split still reads location, velocity, source and weapon from the
			// removed missile.
			instance.removeObject(missile);
			
			
			if (splitSound != null && !splitSound.isEmpty()) {
				EffectSpawner.playSound(splitSound, 1f, 1f, missile.getLocation(), missile.getVelocity());	
			}

			Vector2f dVec = Utils.getUnitVector(facing);
			float inSpawn = 5; // spawn slightly ahead of the missile's center
			Vector2f spawn = new Vector2f (missile.getLocation());
			spawn.x += dVec.x * inSpawn;
			spawn.y += dVec.y * inSpawn;
			
			// The casing starts at the missile's center with the missile's facing and velocity.
			if (emptySpec != null) {
				Missile tmp = (Missile) ProjectileSpawner.spawn(missile.getSource(), (Weapon) missile.getWeapon(), 
						emptySpec, missile.getLocation(), facing, missile.getVelocity());
				tmp.getVelocity().set(missile.getVelocity());
			}
			
			// arcOffset moves both the effects' direction and the center of the spread.
			facing += arcOffset;
			// Smoke and debris are only drawn near the viewport; the submunitions below are
			// spawned either way.
			if (instance.getViewport().isNearViewport(missile.getLocation(), missile.getCollisionRadius() * 1.5f + 100)) {
				ParticleEffects.spawnSmokeParticles(smokeSpec, spawn, facing, missile.getVelocity());
				instance.getDebrisSystem().spawnDebris(spawn, missile.getVelocity(), DebrisParticleSystem.DebrisSize.SMALL, 11, facing, 360f, 0f, 25f, 720f);
				instance.getDebrisSystem().spawnDebris(spawn, missile.getVelocity(), DebrisParticleSystem.DebrisSize.MEDIUM, 5, facing, 360f, 0f, 25f, 720f);
				instance.getDebrisSystem().spawnDebris(spawn, missile.getVelocity(), DebrisParticleSystem.DebrisSize.LARGE, 3, facing, 360f, 0f, 25f, 720f);
			}
			
			// Example for evenSpread: facing 90, arc 30 and 4 shots give min 75 and a step of 30 /
			// 3 = 10, so angles 75, 85, 95 and 105.
			float min = facing - arc / 2f;
			for (int i = 0; i < numShots; i++) {
				// random angle within the arc
				float shotAngle = (float) Math.random() * arc - arc / 2f + facing;
				if (evenSpread) {
					if (numShots <= 1) {
						shotAngle = facing; // otherwise it tries to divide by zero
					} else {
						shotAngle = min + arc / ((float)(numShots - 1f)) * i;
					}
				}
				// Adds up to half of spreadInaccuracy either way, in both the random and the even
				// mode.
				shotAngle += ((float) Math.random() - 0.5f) * spreadInaccuracy;
				
				// Velocity is the missile's velocity plus a push along shotAngle, so shots keep
				// the carrier's momentum.
				Vector2f velocity = new Vector2f(missile.getVelocity());
				Vector2f v = Utils.getUnitVector(shotAngle);
				v.scale(spreadSpeed + spreadSpeedRange * (float)Math.random());
				Vector2f.add(velocity, v, velocity);
				
				
				
				Object proj = ProjectileSpawner.spawn(missile.getSource(), (Weapon) missile.getWeapon(), 
						projSpec, spawn, shotAngle, velocity);
				if (proj instanceof Missile) {
					Missile p = (Missile)proj;
					
					// Only ship targets are passed on to guided submunitions; other targets leave
					// them without one.
					if (target != null && target instanceof Ship && p.getAI() instanceof GuidedMissileAI) {
						((GuidedMissileAI)p.getAI()).setTarget((Ship)target);
					}
					
					// Replaces whatever damage the spec gave, so the settings' damage, emp and
					// damageType decide the hit.
					p.getDamage().setDamage(damage);
					p.getDamage().setFluxComponent(emp);
					p.getDamage().setType(damageType);
					p.setImpact(impact);
					
					// Called after the damage fields change, so the fuse works from the new
					// values.
					if (p.getAI() instanceof ProximityFuseAI) {
						((ProximityFuseAI)p.getAI()).updateDamage();
					}
					
					// Facing points at the target while the velocity still follows shotAngle.
					p.setFacing(targetAngle);
					
					if (missile.getSource() != null) {
						// The firing ship's missile health bonus scales hitpoints; without a
						// source the raw value is used.
						p.setHitpoints(missile.getSource().getMutableStats().getMissileHealthBonus().computeEffective(hitpoints));
					} else {
						p.setHitpoints(hitpoints);
					}
				} else if (proj instanceof BallisticProjectile) {
					BallisticProjectile p = (BallisticProjectile) proj;
					
					p.getDamage(null, null).setDamage(damage);
					p.getDamage(null, null).setFluxComponent(emp);
					p.getDamage(null, null).setType(damageType);

					if (p.getAI() instanceof ProximityFuseAI) {
						((ProximityFuseAI)p.getAI()).updateDamage();
					}
					
					p.setFromMissile(true);
					
					// Ballistic submunitions get the raw hitpoints with no bonus applied.
					p.setHitpoints(hitpoints);
				} else if (proj instanceof MovingRay) {
					MovingRay p = (MovingRay) proj;
					
					p.getDamage(null, null).setDamage(damage);
					p.getDamage(null, null).setFluxComponent(emp);
					p.getDamage(null, null).setType(damageType);

					if (p.getAI() instanceof ProximityFuseAI) {
						((ProximityFuseAI)p.getAI()).updateDamage();
					}
					
					p.setFromMissile(true);
				} else if (proj instanceof PlasmaShot) {
					PlasmaShot p = (PlasmaShot) proj;
					
					p.getDamage(null, null).setDamage(damage);
					p.getDamage(null, null).setFluxComponent(emp);
					p.getDamage(null, null).setType(damageType);

					if (p.getAI() instanceof ProximityFuseAI) {
						((ProximityFuseAI)p.getAI()).updateDamage();
					}
					
					p.setFacing(targetAngle);
					p.setFromMissile(true);
				}
			}
			return true;
		}
		return false;
	}



	/**
	 * Draws nothing; all visuals come from the spawned entities and particles.
	 */
	public void render() {
		
	}
	
	private static enum Stage {
		INITIAL_STAGE,
		ACQUIRE_TARGET_AND_PREPARE,
		SEEK_TARGET,
		NO_VALID_TARGETS
	}

	/**
	 * Reads the steering AI's target, which checkSplit and advance also use.
	 */
	@Override
	public CombatEntityAPI getTarget() {
		return this.steeringAI.getTarget();
	}
	
	public void setTarget(CombatEntityAPI target) {
		this.steeringAI.setTarget(target);
	}
}
