/*
 * Each advance adds to flightTime and flames out once a positive fuel clock runs out. It then
 * either counts the fizzle toward the flameout time or runs the AI, which steers by queuing
 * ShipCommands; a rocket with no AI just accelerates. The queued commands go to the
 * ShipEngineController, which advances before the velocity and angular velocity are integrated
 * into position and facing. The controller's ShipEngine objects also key the contrail trails laid
 * each step and ended in cleanup. Hitpoints, scaled at creation by the firer's missile health
 * bonus, drain under applyDamage, and damage dealt is credited to the weapon's tracker.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.GuidedProximityFuseAI;
import com.fs.starfarer.combat.ai.ProximityFuseAI;
import com.fs.starfarer.combat.ai.ShipCommandAI;
import com.fs.starfarer.combat.ai.missile.MirvAI;
import com.fs.starfarer.combat.ai.missile.MissileAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.BehaviorSpec;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.HitGlow;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A missile: a small self-propelled hull with engines, steered by its AI through ship commands
 * (a rocket just flies ahead). It arms after its arming time, flies until its fuel runs out and
 * then drifts, fizzling out after its flameout time. Point defence can shoot it down; an EMP arc
 * wears its EMP resistance and then flames it out.
 */
public class Missile extends BaseEntity implements CollidingEntity, ShipCommandAI, ShipEngineController.EngineDelegate,
		ProximityFuseAI.FuseProjectile {

	/** Seconds a point of a missile's trail lasts, and the least and most length between points. */
	public static final float TRAIL_DURATION = 1f;
	public static final float TRAIL_MIN_SEGMENT = 5f;
	public static final float TRAIL_MAX_SEGMENT = 20f;

	private Ship source;
	private Weapon weapon;
	private MissileSpec spec;
	private DamageImpl damage;
	private ShipEngineController engineController;
	/**
	 * Filled by giveCommand, usually from the AI during advance, and emptied every advance once
	 * handed to the engine controller, so a command lasts one frame.
	 */
	private List<Ship.ShipCommand> commands = new ArrayList<Ship.ShipCommand>();
	private float flightTime = 0;
	private float timeSinceFizzling = 0;
	private boolean fizzling = false;
	private boolean expired = false;
	private boolean didDamage = false;
	private boolean fromMissile = false;
	private int empResistance = 0;
	private boolean flare = false;
	private float glowRadius;
	/**
	 * Floor on the glow's brightness in render; 0 leaves the normal 1, or 0.5 while fizzling.
	 */
	private float shineBrightness = 0;
	private boolean mine = false;
	private boolean minePrimed = false;
	private float mineExplosionRange;
	private float untilMineExplosion;
	private Sprite sprite;
	private HitGlow glow;
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);

	public Missile(Ship source, Weapon weapon, MissileSpec spec, Vector2f location, float angle, Vector2f shipVelocity) {
		this.source = source;
		this.weapon = weapon;
		this.spec = spec;
		getLocation().set(location);
		setFacing(angle);
		if (shipVelocity != null) getVelocity().set(shipVelocity);
		// Without a weapon the spec's damage is cloned, so marking it as missile damage leaves the
		// spec's own object as it was.
		damage = weapon != null ? weapon.getDamage() : spec.getDamage().clone();
		damage.setMissile(true);
		// A copy of the slot list, so the controller does not hold the spec's own list.
		List<EngineSlot> engines = new ArrayList<EngineSlot>(spec.getProjectileSpec().getEngineSlots());
		engineController = new ShipEngineController(ShipStats.create(spec.getProjectileSpec()), this, engines);
		engineController.initDamageableEngineComponents();
		float hp = spec.getHitpoints();
		// The firer's missile health bonus scales the spec's hitpoints; a missile with no source
		// keeps them as given.
		if (source != null) hp = source.getMutableStats().getMissileHealthBonus().computeEffective(hp);
		setMaxHitpoints(hp);
		setHitpoints(hp);
		setMass(spec.getProjectileSpec().getMass());
		// The collision radius comes from the sprite spec, and is 10 when there is none.
		setCollisionRadius(spec.getProjectileSpec().getSpriteSpec() != null ? spec.getProjectileSpec().getSpriteSpec().getCollisionRadius() : 10f);
		CollisionClass cc = spec.getProjectileSpec().getCollisionClass();
		setCollisionClass(cc != null ? cc : CollisionClass.MISSILE_FF);
		if (source != null) setOwner(source.getOwner());
		glowRadius = spec.getGlowRadius();
		setWasRemoved(false);
		// Aim point: the location of the firer's ship target, else the firer's mouse target, and
		// null with no source.
		Vector2f target = source == null ? null : source.getShipTarget() != null ? source.getShipTarget().getLocation() : source.getMouseTarget();
		// The first match wins: a MIRV with a behaviour spec, then a proximity-fuse behaviour,
		// then any non-rocket gets MissileAI. A plain rocket keeps no AI, and advance drives it
		// ahead.
		if (spec.getMissileType() == MissileSpec.MissileType.MIRV && spec.getBehaviorSpec() != null) {
			setAI(new MirvAI(this, spec.getBehaviorSpec(), target));
		} else if (spec.getBehaviorSpec() != null && spec.getBehaviorSpec().getType() == BehaviorSpec.BehaviorType.PROXIMITY_FUSE) {
			setAI(new GuidedProximityFuseAI(this, target, spec));
		} else if (spec.getMissileType() != MissileSpec.MissileType.ROCKET) {
			setAI(new MissileAI(this, target, false));
		}
	}

	public void init() {
	}

	public void giveCommand(Ship.ShipCommand command) {
		commands.add(command);
	}

	/**
	 * Steers by its AI's commands (a rocket thrusts ahead), burns fuel, arms, and after its fuel or
	 * a flameout drifts until it fizzles out.
	 */
	public void advance(float amount) {
		flightTime += amount;
		// A fuel clock of zero or less means unlimited fuel. With a fuel clock of 3, the step that
		// takes flightTime past 3 flames the missile out.
		if (!fizzling && flightTime > spec.getFuelClock() && spec.getFuelClock() > 0) {
			flameOut();
		}
		if (fizzling) {
			timeSinceFizzling += amount;
			// Expires on the step that takes the time since fizzling past the flameout time.
			if (timeSinceFizzling > spec.getFlameoutTime()) expired = true;
		} else if (getAI() != null) {
			getAI().advance(amount);
		} else {
			engineController.accelerate();
		}
		// Commands the AI queued during this step, or since the last one, reach the controller
		// here, after the AI has run.
		for (Ship.ShipCommand c : commands) {
			engineController.giveCommand(c.type);
		}
		commands.clear();
		engineController.advance(amount);
		// Position and facing are integrated from the velocities after the controller has had this
		// frame's commands, and the facing is normalised each step.
		getLocation().x += getVelocity().x * amount;
		getLocation().y += getVelocity().y * amount;
		setFacing(Utils.normalizeAngle(getFacing() + getAngularVelocity() * amount));
		// A fizzling missile lays no more trail points.
		if (!fizzling) layTrails();
	}

	/** Each burning engine whose style has a contrail colour lays a point of its trail. */
	private void layTrails() {
		ContrailEngine trails = CombatEngine.getInstance().getContrailEngine();
		for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
			EngineSlot slot = e.getSlot();
			if (slot.getStyle() == null || slot.getStyle().getContrailColor() == null) continue;
			// Trails are keyed by the ShipEngine object, created with the first point and ended in
			// cleanup.
			if (!trails.hasTrail(e)) {
				trails.addTrail(e, slot.getStyle().getContrailColor(), slot.getWidth(), TRAIL_DURATION, TRAIL_MIN_SEGMENT,
						TRAIL_MAX_SEGMENT, 1f, ContrailEngine.ContrailWidthMode.WIDEN, slot.getBlendMode());
			}
			// The point sits on the nozzle, at the slot's offset turned by the missile's facing,
			// and gets no velocity of its own.
			trails.addPoint(e, slot.computePosition(getLocation(), getFacing()), new Vector2f(), 1f);
		}
	}

	/** The engines die: the missile drifts and will fizzle out. */
	public void flameOut() {
		// Repeat calls return here, so the fizzle timer is not restarted.
		if (fizzling) return;
		fizzling = true;
		timeSinceFizzling = 0;
		for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
			e.disable(true);
		}
		// The collision class changes only when the spec names one for after flameout.
		if (spec.getCollisionClassAfterFlameout() != null) setCollisionClass(spec.getCollisionClassAfterFlameout());
	}

	/** Overloaded by a nebula or an EMP: its guidance and engines are lost. */
	public void causeOverload() {
		flameOut();
	}

	public boolean isArmed() {
		// A mine is never armed by this test; otherwise the missile arms when flightTime reaches
		// the arming time, which setFlightTime can move.
		return flightTime >= spec.getArmingTime() && !mine;
	}

	public boolean isFizzling() {
		return fizzling;
	}

	public boolean isFading() {
		// Fading starts once fizzling has lasted past the no-engine-glow time, and render then
		// stops drawing the glow.
		return fizzling && timeSinceFizzling > spec.getNoEngineGlowTime();
	}

	/** A fizzling missile may hit the ship that fired it. */
	public boolean canHitSource() {
		return fizzling;
	}

	public DamageImpl getDamage(Vector2f point, CollidableEntity target) {
		return damage;
	}

	public DamageImpl getDamage(Object target, Object point) {
		return damage;
	}

	public DamageImpl getDamage() {
		return damage;
	}

	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target) {
		didDamage = true;
		if (weapon != null) weapon.getDamageTracker().addDamage(dealtDamage);
		// Every hit answers EXPLODE, which matches isDestroyedByCollision always being true here.
		return HitResponse.EXPLODE;
	}

	public boolean isDestroyedByCollision(CollidableEntity hit) {
		return true;
	}

	/** Damage wears its hitpoints; at none it is destroyed. */
	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		// Damage is capped at the hitpoints left, so a missile with 30 left that is hit for 50
		// records 30.
		float dealt = Math.min(getHitpoints(), damage.computeDamageDealt(amount));
		setHitpoints(getHitpoints() - dealt);
		if (getHitpoints() <= 0) {
			expired = true;
			// At zero it both marks itself expired and asks the engine to remove it at once.
			CombatEngine.getInstance().removeObject(this);
		}
		// Reported as hull damage only, with no armour, flux or EMP part, in the same argument
		// order Ship uses.
		return new DamageResult(damage.getType(), dealt, 0, 0, 0);
	}

	public void setEmpResistance(int empResistance) {
		this.empResistance = empResistance;
	}

	public boolean isExpired() {
		return expired;
	}

	/** Gone from the battle: its trails fade out behind it. */
	public void cleanup() {
		for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
			// Ends each engine's trail, using the same ShipEngine keys that layTrails used.
			CombatEngine.getInstance().getContrailEngine().endTrail(e);
		}
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	/** The missile sprite, with its engine glow while it burns. */
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// Skips drawing when the sprite and glow are off-screen, with a 50-unit margin.
		if (!viewport.isNearViewport(getLocation(), getCollisionRadius() + glowRadius + 50f)) return;
		// The sprite is loaded on the first render that needs it, not at construction.
		if (sprite == null && spec.getProjectileSpec().getSpriteSpec() != null) {
			sprite = new Sprite(spec.getProjectileSpec().getSpriteSpec().getSpriteName());
		}
		float alpha = viewport.getAlphaMult();
		if (sprite != null) {
			// Turned by -90 so that the sprite's top points along the facing.
			sprite.setAngle(getFacing() - 90f);
			sprite.setAlphaMult(alpha);
			sprite.renderAtCenter(getLocation().x, getLocation().y);
		}
		if (!isFading() && glowRadius > 0 && spec.getGlowColor() != null) {
			// The glow is built on first use; setGlowRadius clears it so that the next render
			// rebuilds it at the new size.
			if (glow == null) glow = new HitGlow(glowRadius, glowRadius * 0.5f, spec.getGlowColor());
			// Brightness is the larger of shineBrightness and 1 (0.5 while fizzling), times the
			// view alpha: a shine of 0.3 while fizzling gives 0.5, and a shine of 2 gives 2.
			glow.render(getLocation().x, getLocation().y, Math.max(shineBrightness, fizzling ? 0.5f : 1f) * alpha);
		}
	}

	@Override
	public float getMaxSpeed() {
		return engineController.getEffectiveMaxSpeed();
	}

	public ShipEngineController getEngineController() {
		return engineController;
	}

	public Ship getSource() {
		return source;
	}

	public Ship getSourceShip() {
		return source;
	}

	public WeaponAPI getWeapon() {
		return weapon;
	}

	public boolean isFromMissile() {
		return fromMissile;
	}

	public boolean didDamage() {
		return didDamage;
	}

	public boolean isFlare() {
		return flare;
	}

	public void setFlightTime(float flightTime) {
		this.flightTime = flightTime;
	}

	public void setTimeSinceFizzling(float timeSinceFizzling) {
		this.timeSinceFizzling = timeSinceFizzling;
	}

	/** Mass it hits with. */
	public void setImpact(float impact) {
		setMass(impact);
	}

	public void setGlowRadius(float glowRadius) {
		this.glowRadius = glowRadius;
		glow = null;
	}

	public void setRenderGlowAbove(boolean renderGlowAbove) {
		// Replaces the layer set, so the missile renders in exactly one of the two layers.
		layers = EnumSet.of(renderGlowAbove ? CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER : CombatEngineLayers.ABOVE_SHIPS_LAYER);
	}

	public void setShineBrightness(float shineBrightness) {
		this.shineBrightness = shineBrightness;
	}

	/** A mine drifts to a stop and is not armed for contact; its fuse sets it off. */
	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public void setMinePrimed(boolean minePrimed) {
		this.minePrimed = minePrimed;
	}

	public void setMineExplosionRange(float mineExplosionRange) {
		this.mineExplosionRange = mineExplosionRange;
	}

	public void setUntilMineExplosion(float untilMineExplosion) {
		this.untilMineExplosion = untilMineExplosion;
	}
}
