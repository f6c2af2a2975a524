/*
 * Builds its flux tracker, armour grid, engine controller and armour-facing AI in the constructor,
 * plus its system and phase cloak when the hull names them; the shield, weapon groups, fitted
 * modules and launch bays are added later through setters. advance runs one ordered step: scale
 * the time, run the AI, carry out queued commands, move or pin to the station, update the bounds,
 * then flux, shield, system, modules, bays, glow and statistics. Hits go from applyDamage to
 * applyDamageInner, which charges the shield with flux or passes through the armour grid to
 * takeHullDamage. Zero hull makes a live ship a hulk and removes a hulk. Station modules follow
 * their station every step and hand it hull damage once their own is gone.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.ArmorFacingAI;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.ai.ShipCommandAI;
import com.fs.starfarer.combat.collision.BoundsShape;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.entities.ship.FluxTracker;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.combat.entities.ship.ShipStatistics;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.combat.systems.ShieldSystem;
import com.fs.starfarer.combat.systems.ShipSystem;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullStyleSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.renderers.ShipShieldRenderer;
import com.fs.starfarer.renderers.damage.DamageDecals;
import com.fs.starfarer.renderers.damage.NoiseSource;
import com.fs.starfarer.rpg.Person;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A ship in battle (fighters, drones and station modules included). Each frame it carries out the
 * commands its AI or the player gave, moves through its engines, dissipates or vents flux, runs its
 * shield, system and weapons, and launches and recovers fighters. Hits go to the shield (as hard
 * flux) or through the armour grid to the hull; at zero hull the ship becomes a drifting hulk that
 * breaks down until it is destroyed.
 */
public class Ship extends BaseEntity implements ShipAPI, ShipCommandAI, ShipEngineController.EngineDelegate {

	/** What a ship is told to do this frame; movement commands last one frame. */
	public static enum ShipCommandType {
		/**
		 * Each command is offered to the engine controller first; of those it does not take,
		 * processCommands acts only on HOLD_FIRE, FIRE, TOGGLE_SHIELD, USE_SYSTEM and VENT_FLUX.
		 */
		ACCELERATE, ACCELERATE_BACKWARDS, DECELERATE, TURN_LEFT, TURN_RIGHT, STRAFE_LEFT, STRAFE_RIGHT,
		TRIGGER_AUTO_SLOWDOWN, FIRE, HOLD_FIRE, TOGGLE_SHIELD, USE_SYSTEM, VENT_FLUX
	}

	public static class ShipCommand {
		public final ShipCommandType type;
		/** For FIRE and TOGGLE_SHIELD, the point aimed at (may be null). */
		public final Object target;

		public ShipCommand(ShipCommandType type, Object target) {
			this.type = type;
			this.target = target;
		}
	}

	/** Owner of hulks and other things on nobody's side. */
	public static final int NEUTRAL_OWNER = 100;
	/** Share of max hull a hulk has left to lose before it breaks apart. */
	public static final float HULK_HITPOINTS_FRACTION = 0.25f;
	/** Seconds between statistics samples. */
	public static final float SAMPLE_INTERVAL = 0.25f;
	/** Damage against shields, armour and hull, by type: {shield, armour, hull}. */
	private static final float[][] TYPE_MULTS = {
		{2f, 0.5f, 1f}, // KINETIC
		{0.5f, 2f, 1f}, // HIGH_EXPLOSIVE
		{0.25f, 0.25f, 1f}, // FRAGMENTATION
		{1f, 1f, 1f}, // ENERGY
		{1f, 1f, 1f}, // OTHER
	};

	/**
	 * The same stats object is handed to the flux tracker and the engine controller, and its time
	 * multiplier scales every advance.
	 */
	private ShipStats stats;
	private HullVariantSpec variant;
	private String id;
	private String name;
	private Person captain;
	private Person originalCaptain;
	private Person fleetCommander;
	private FleetMemberAPI fleetMember;

	private FluxTracker fluxTracker;
	private ArmorGrid armorGrid;
	private ArmorFacingAI armorEvaluator;
	private ShipEngineController engineController;
	/**
	 * This list object is given to the engine controller at construction and is iterated by
	 * EngineGlow and createContrails.
	 */
	private List<EngineSlot> engineLocations = new ArrayList<EngineSlot>();
	private ShieldSystem shield;
	private ShipSystem system;
	private ShipSystem phaseCloak;
	private List<WeaponGroup> groups = new ArrayList<WeaponGroup>();
	/**
	 * Mounted slot renderers, weapons among them; EMP picks its victims from here, and any
	 * disabled one makes the ship count as EMPed.
	 */
	private List<WeaponSlotRenderer> modules = new ArrayList<WeaponSlotRenderer>();
	private List<LaunchBay> launchBays = new ArrayList<LaunchBay>();
	private ShipStatistics statistics = new ShipStatistics();
	private EngineGlow engineGlow = new EngineGlow(this);
	private ShipShieldRenderer shieldRenderer;
	private DamageDecals decals = new DamageDecals(this);
	private NoiseSource empDecal = new NoiseSource();
	/**
	 * Null until the first ships-layer render builds one emitter per coloured nozzle.
	 */
	private List<ContrailEmitter> contrails;
	/**
	 * Created when the ship becomes a hulk, and advanced only while it is one.
	 */
	private ShipBreakdown breakdown;

	private Sprite sprite = new Sprite();
	private Color color = Color.white;
	private Color fadeColor;
	/**
	 * fadeElapsed runs from 0 to fadeTime in advance, and getRenderColor blends toward fadeColor
	 * by their ratio.
	 */
	private float fadeTime, fadeElapsed;
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.SHIPS_LAYER);
	private float maxViewOffset;

	private ShipAIPlugin shipAI;
	private ShipwideAIFlags aiFlags = new ShipwideAIFlags();
	private List<ShipCommand> commands = new ArrayList<ShipCommand>();
	/**
	 * Set by FIRE and TOGGLE_SHIELD targets, faced by an omni shield while it is up, and passed to
	 * every weapon group each frame.
	 */
	private Vector2f mouseTarget = new Vector2f();
	/**
	 * Index into groups; out of range means that no group fires.
	 */
	private int selectedGroup = 0;
	private boolean holdFire = false;
	private Ship shipTarget;
	private Ship lastFriendlyTarget;
	private Vector2f fighterWaypoint;
	private boolean pullBackFighters = false;

	private FighterWing wing;
	private boolean landing = false;
	private Tether landingTether;
	private LaunchBay landingBay;
	/**
	 * Saved at the first beginLanding and restored by abortLanding.
	 */
	private CollisionClass collisionClassBeforeLanding;

	private Ship parentStation;
	private WeaponSlot stationSlot;
	private List<Ship> childModules = new ArrayList<Ship>();
	private Vector2f moduleOffset = new Vector2f();

	/**
	 * The last owner set while not a hulk, ignoring the neutral owner, so it outlasts the switch
	 * to NEUTRAL_OWNER.
	 */
	private int originalOwner;
	private boolean ally = false;
	private boolean hulk = false;
	private boolean drone = false;
	private boolean zeroFluxBoost = false;
	private boolean expired = false;
	private boolean retreating = false;
	private boolean directRetreat = false;
	private boolean insideNebula = false;
	private boolean wasNudged = false;
	private boolean suppressFloaties = false;
	/**
	 * Hull damage beyond what was left at the killing blow.
	 */
	private float overkill = 0;
	private float currentCR = 0.7f;
	private float hullLevelAtDeployment = 1f;
	/**
	 * Starts large so that a new ship reads as not recently hit.
	 */
	private float sinceLastDamageTaken = 1000f;
	private float sampleTimer = 0;
	private float fluxDamageThisSample = 0;
	/**
	 * Flux and hull damage summed over the current sample and cleared by recordStatistics.
	 */
	private float hullDamageThisSample = 0;

	public Ship(ShipStats stats, HullVariantSpec variant, boolean applyMods, Person captain, String id) {
		this.stats = stats;
		this.variant = variant;
		this.captain = captain;
		this.id = id;
		HullSpec hull = variant.getHullSpec();
		setMass(hull.getMass());
		// isFighter reads the variant, so this must come after variant is assigned.
		setCollisionClass(hull.getCollisionClass() != null ? hull.getCollisionClass() :
				(isFighter() ? CollisionClass.FIGHTER : CollisionClass.SHIP));
		fluxTracker = new FluxTracker(stats);
		armorGrid = new ArmorGrid(this, hull);
		engineController = new ShipEngineController(stats, this, engineLocations);
		armorEvaluator = new ArmorFacingAI(this);
		// The system and the phase cloak exist only when the hull names their ids; the shield is
		// set later through setShield.
		if (hull.getShipSystemId() != null) {
			system = ShipSystem.create(this, hull.getShipSystemId());
		}
		if (hull.getShipDefenseId() != null) {
			phaseCloak = ShipSystem.create(this, hull.getShipDefenseId());
		}
		setWasRemoved(false);
	}

	// ---- commands ----

	public void giveCommand(ShipCommand command) {
		commands.add(command);
	}

	/**
	 * Carries out the frame's commands: movement to the engines, and the shield, system, vent and
	 * fire orders. A ship that is overloaded, venting, phased or a hulk cannot fire or raise shields.
	 */
	private void processCommands() {
		boolean firing = false;
		for (ShipCommand c : commands) {
			// Taken by the engine controller, so a movement command needs nothing more here.
			if (engineController.giveCommand(c.type)) continue;
			switch (c.type) {
			case HOLD_FIRE: holdFire = true; break;
			case FIRE:
				firing = true;
				// FIRE clears a hold, but a HOLD_FIRE later in the same frame's list sets it
				// again, and then nothing fires.
				holdFire = false;
				if (c.target instanceof Vector2f) mouseTarget.set((Vector2f) c.target);
				break;
			case TOGGLE_SHIELD:
				if (c.target instanceof Vector2f) mouseTarget.set((Vector2f) c.target);
				if (shield != null) {
					// Toggle: a shield that is up drops, and one that is down rises unless the
					// ship is overloaded or venting. A ship with no shield uses its phase cloak
					// instead, under the same condition.
					if (shield.isOn()) shield.toggleOff();
					else if (!isDefenseDisabled()) shield.toggleOn();
				} else if (phaseCloak != null && !isDefenseDisabled()) {
					phaseCloak.use();
				}
				break;
			case USE_SYSTEM:
				if (system != null) system.use();
				break;
			case VENT_FLUX:
				fluxTracker.ventFlux();
				if (shield != null) shield.toggleOff();
				break;
			}
		}
		// Cleared so that every command lasts one frame; a command given after this waits for the
		// next advance.
		commands.clear();
		WeaponGroup selected = getSelectedGroup();
		for (WeaponGroup group : groups) {
			// Every group advances, so its weapons keep updating, but only the selected group gets
			// fire = true, and only if the ship can fire. With three groups and selectedGroup 1,
			// just the second group shoots.
			boolean fire = group == selected && firing && !holdFire && canFire();
			group.advance(fire, mouseTarget);
		}
	}

	private boolean canFire() {
		return !hulk && !isPhased() && !fluxTracker.isOverloadedOrVenting();
	}

	/** The weapon group that the FIRE command fires. */
	public WeaponGroup getSelectedGroup() {
		// An out-of-range index, negative included, gives null, which no group equals, so nothing
		// fires.
		if (selectedGroup < 0 || selectedGroup >= groups.size()) return null;
		return groups.get(selectedGroup);
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	// ---- frame ----

	public void init() {
	}

	public void advance(float amount) {
		// The ship's time multiplier scales the whole step: a multiplier of 2 turns a 0.016 frame
		// into 0.032 for every timer and motion below.
		amount *= stats.getTimeMult().getModifiedValue();
		sinceLastDamageTaken += amount;
		if (fadeColor != null && fadeElapsed < fadeTime) {
			// The fade clock stops at fadeTime, which leaves the colour at fadeColor.
			fadeElapsed = Math.min(fadeTime, fadeElapsed + amount);
		}
		if (hulk) {
			// A hulk's commands are dropped unheard and its AI does not run; only the breakdown
			// moves on.
			commands.clear();
			if (breakdown != null) breakdown.advance(amount);
		} else {
			// The AI is paused while landing, since the tether steers the fighter.
			if (shipAI != null && !landing) shipAI.advance(amount);
			armorEvaluator.advance(amount);
			aiFlags.advance(amount);
			if (shield != null && shield.isOmni() && shield.isOn()) {
				shield.forceFacing(com.fs.starfarer.prototype.Utils.getAngle(getLocation(), mouseTarget));
			}
			// The boost counts only at zero flux and with a positive boost stat.
			zeroFluxBoost = fluxTracker.getFluxLevel() <= 0 && stats.getZeroFluxSpeedBoost().getModifiedValue() > 0;
			if (zeroFluxBoost) engineController.setSpeedBoost(stats.getZeroFluxSpeedBoost().getModifiedValue());
			// Commands run after the AI, so those it gives this step take effect this step.
			processCommands();
		}
		// A fixed ship (a station module) is held still and skips the engine controller.
		if (fixedInPlace()) {
			getVelocity().set(0, 0);
			setAngularVelocity(0);
		} else {
			engineController.advance(amount);
			getLocation().x += getVelocity().x * amount;
			getLocation().y += getVelocity().y * amount;
			setFacing(com.fs.starfarer.prototype.Utils.normalizeAngle(getFacing() + getAngularVelocity() * amount));
		}
		// A module is then pinned to its slot on the station, turned to the slot's mid-arc and
		// given the station's velocity.
		if (parentStation != null && stationSlot != null) {
			setFacing(stationSlot.computeMidArcAngle(parentStation));
			getLocation().set(stationSlot.computePosition(parentStation, moduleOffset));
			getVelocity().set(parentStation.getVelocity());
		}
		// The collision bounds follow the final position and facing of the step.
		if (getExactBounds() != null) getExactBounds().update(getLocation(), getFacing());

		boolean shieldUp = shield != null && shield.isOn();
		// The tracker is told whether the shield is down; getMinFlux counts hard flux as stuck
		// while the shield is up.
		fluxTracker.advance(amount, !shieldUp);
		if (shield != null) shield.advance(amount);
		if (system != null) system.advance(amount);
		if (phaseCloak != null) phaseCloak.advance(amount);
		for (WeaponSlotRenderer m : modules) {
			// Modules are told whether the ship is still alive.
			m.advance(!hulk, this, amount);
		}
		for (LaunchBay bay : launchBays) {
			bay.advance(amount);
		}
		engineGlow.advance(amount);
		// The EMP overlay's flicker moves only while some part is out.
		if (isEMPed()) empDecal.advance(amount);
		if (shieldRenderer != null) shieldRenderer.update(amount);
		// Contrails stop for hulks, and wait until the first render has built them.
		if (contrails != null && !hulk) {
			for (ContrailEmitter c : contrails) {
				c.advance(amount);
			}
		}
		// Landing runs after movement and overrides the position the engines gave.
		if (landing) advanceLanding(amount);
		recordStatistics(amount);
	}

	private boolean fixedInPlace() {
		return getFixedLocation() != null;
	}

	/** A landing fighter is reeled in to its bay and leaves the battle when it is down. */
	private void advanceLanding(float amount) {
		// The tether pulls toward the bay's current location, so a moving carrier is followed, and
		// the fighter takes the carrier's velocity.
		landingTether.update(amount, landingBay.getLocation(), false);
		getLocation().set(landingTether.getPosition());
		getVelocity().set(landingBay.getShip().getVelocity());
		if (landingTether.isComplete()) {
			// The bay is kept here because abortLanding clears landingBay; abortLanding also
			// restores the collision class before removal.
			LaunchBay bay = landingBay;
			abortLanding();
			CombatEngine.getInstance().removeObject(this);
			if (bay != null) bay.fighterLanded(this);
		}
	}

	private void recordStatistics(float amount) {
		sampleTimer += amount;
		// One sample per SAMPLE_INTERVAL, weighted by the time it covers: 16 frames of 0.016 reach
		// 0.256 and are recorded as one sample.
		if (sampleTimer < SAMPLE_INTERVAL) return;
		statistics.getFluxLevelHistory().addSample(fluxTracker.getFluxLevel(), sampleTimer);
		statistics.getFluxHistory().addSample(fluxTracker.getCurrFlux(), sampleTimer);
		statistics.getHardFluxHistory().addSample(fluxTracker.getHardFlux(), sampleTimer);
		statistics.getFluxDamageHistory().addSample(fluxDamageThisSample, sampleTimer);
		statistics.getHullDamageHistory().addSample(hullDamageThisSample, sampleTimer);
		sampleTimer = 0;
		fluxDamageThisSample = 0;
		hullDamageThisSample = 0;
	}

	// ---- damage ----

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		// Only a Ship source is passed on; anything else counts as no source, and armour is never
		// skipped from here.
		return applyDamageInner(point, damage, shieldHit, false, amount, source instanceof Ship ? (Ship) source : null);
	}

	/**
	 * Applies one hit. On the shield, its damage (times the shield's flux per damage) becomes hard
	 * flux, and may overload the ship. Otherwise the armour grid around the point takes it and what
	 * gets through hits the hull; ignoreArmor sends it straight to the hull. EMP (the damage's flux
	 * component) off the shield puts weapons or engines out. A modules' damage goes to its station.
	 */
	public DamageResult applyDamageInner(Vector2f point, DamageImpl damage, boolean shieldHit, boolean ignoreArmor, float amount, Ship source) {
		// An expired or phased ship takes nothing and reports an empty result.
		if (expired || isPhased()) return new DamageResult();
		float dealt = damage.computeDamageDealt(amount);
		// The row is chosen by the type's ordinal, so the rows must keep the enum's order; a null
		// type uses the OTHER row.
		float[] mults = TYPE_MULTS[damage.getType() == null ? DamageType.OTHER.ordinal() : damage.getType().ordinal()];
		// The ship's own taken multiplier for this type, applied alike on shield, armour and hull.
		float typeTakenMult = getDamageTakenMult(damage.getType());
		sinceLastDamageTaken = 0;
		// A shield hit counts only while a shield exists and is up; otherwise the hit falls
		// through to armour and hull.
		if (shieldHit && shield != null && shield.isOn()) {
			// Kinetic 100, with all stat multipliers at 1 and a flux per damage of 0.8, gives 100
			// * 2 * 0.8 = 160 hard flux.
			float flux = dealt * mults[0] * typeTakenMult * stats.getShieldDamageTakenMult().getModifiedValue()
					* shield.getFluxPerPointOfDamage();
			// Hard flux that may overload: the third argument is the inverse of increaseFlux's
			// noOverload below.
			fluxTracker.increaseFlux(flux, true, true);
			fluxDamageThisSample += flux;
			shield.shieldHit(point, dealt, damage.isDps(), amount);
			// A shield hit does no hull or armour damage and applies no EMP.
			return new DamageResult(damage.getType(), 0, 0, flux, 0);
		}
		float armorDamage = 0;
		float toHull;
		// A hulk's armour is no longer consulted, so everything goes straight to the hull.
		if (ignoreArmor || hulk) {
			toHull = dealt;
		} else {
			int[] cell = armorGrid.getCellAtLocation(point);
			float armorMult = mults[1] * typeTakenMult * stats.getArmorDamageTakenMult().getModifiedValue();
			// The grid works in armour-scaled points: high explosive 100 at mult 2 sends 200 to
			// the cell, where result[0] is what the armour took and result[1] is what went
			// through. toHull divides the mult back out, so 50 through at mult 2 is 25 for the
			// hull, and a zero mult lets nothing through.
			float[] result = armorGrid.applyDamage(cell[0], cell[1], dealt * armorMult);
			armorDamage = result[0];
			// Decals are resynced only when the armour actually lost something.
			if (armorDamage > 0) decals.sync();
			// what went through is back in plain points, then scaled for the hull
			toHull = armorMult > 0 ? result[1] / armorMult : 0;
		}
		// The hull share is scaled by the type's hull column, which is 1 in every row, and by the
		// ship's taken multipliers.
		float hullDamage = toHull * mults[2] * typeTakenMult * stats.getHullDamageTakenMult().getModifiedValue();
		// EMP is the damage's flux part; it is applied only off the shield, and only to a ship
		// that is not a hulk.
		float emp = damage.computeFluxDealt(amount);
		if (emp > 0 && !hulk) applyEmp(emp);
		return new DamageResult(damage.getType(), takeHullDamage(hullDamage), armorDamage, 0, emp);
	}

	/** Lowers the hull; returns the hull damage counted (no more than the hull left). */
	private float takeHullDamage(float hullDamage) {
		if (hullDamage <= 0) return 0;
		// A module with no hull left passes hull damage on to its station.
		if (parentStation != null && stationSlot != null && getHitpoints() <= 0) {
			return parentStation.takeHullDamage(hullDamage);
		}
		// Only what the hull had left counts as taken; the hitpoints drop by the full amount and
		// are clamped to 0 below.
		float taken = Math.min(getHitpoints(), hullDamage);
		hullDamageThisSample += taken;
		setHitpoints(getHitpoints() - hullDamage);
		if (getHitpoints() <= 0) {
			setHitpoints(0);
			// A hulk at zero breaks apart. A live ship records the excess as overkill and becomes
			// a hulk, which sets its hull back to a quarter of max: a max of 1000 leaves 250.
			if (hulk) {
				breakApart();
			} else {
				overkill += hullDamage - taken;
				setHulk(true);
			}
		}
		return taken;
	}

	/** EMP: every 100 points puts one random working weapon or engine out for a while. */
	private void applyEmp(float emp) {
		// Whole hundreds are certain and the remainder is a chance: 250 EMP gives 2 parts, plus a
		// third half the time.
		int count = (int) (emp / 100f);
		if (Math.random() < (emp % 100f) / 100f) count++;
		for (int i = 0; i < count; i++) {
			// The picker is rebuilt each round, so a part put out earlier in this loop is not
			// picked again.
			com.fs.starfarer.api.util.WeightedRandomPicker<com.fs.starfarer.combat.entities.ship.component.ShipComponent> picker =
					new com.fs.starfarer.api.util.WeightedRandomPicker<com.fs.starfarer.combat.entities.ship.component.ShipComponent>();
			for (WeaponSlotRenderer m : modules) {
				if (!m.isDisabled() && m.isDamageable()) picker.add(m);
			}
			for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
				if (!e.isDisabled() && e.isDamageable()) picker.add(e);
			}
			com.fs.starfarer.combat.entities.ship.component.ShipComponent c = picker.pick();
			// Null when nothing working and damageable is left.
			if (c != null) c.disable(false);
		}
	}

	/**
	 * Counted down by decrEMPResistance; it starts at 0.
	 */
	private int empResistance = 0;

	private float getDamageTakenMult(DamageType type) {
		if (type == null) return 1f;
		switch (type) {
		case KINETIC: return stats.getKineticDamageTakenMult().getModifiedValue();
		case HIGH_EXPLOSIVE: return stats.getHighExplosiveDamageTakenMult().getModifiedValue();
		case FRAGMENTATION: return stats.getFragmentationDamageTakenMult().getModifiedValue();
		case ENERGY: return stats.getEnergyDamageTakenMult().getModifiedValue();
		default: return 1f;
		}
	}

	/**
	 * Destroyed: the ship becomes a hulk owned by nobody, with a share of its hull left, that drifts
	 * and breaks down. Its shield, system and weapons stop, and its fighters lose their carrier.
	 */
	public void setHulk(boolean hulk) {
		// Setting the same value does nothing, and clearing the flag only lowers it.
		if (this.hulk == hulk) return;
		this.hulk = hulk;
		if (!hulk) return;
		if (shield != null) shield.toggleOff();
		if (system != null && system.isOn()) system.getChargeTracker().deactivate();
		if (phaseCloak != null && phaseCloak.isOn()) phaseCloak.getChargeTracker().deactivate();
		// Through the setOwner override, originalOwner keeps the side the ship fought for.
		setOwner(NEUTRAL_OWNER);
		setHitpoints(getMaxHitpoints() * HULK_HITPOINTS_FRACTION);
		breakdown = new ShipBreakdown(this);
		// A station's modules become hulks with it.
		for (Ship module : childModules) {
			if (!module.isHulk()) module.setHulk(true);
		}
		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null && engine.getViewport() != null && engine.getViewport().isNearViewport(getLocation(), getCollisionRadius())) {
			engine.getExplosionSystem().spawnExplosion(this);
		}
	}

	/** A hulk with no hull left is gone. */
	private void breakApart() {
		// Marked expired before the engine is asked to remove it.
		expire();
		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null) {
			if (engine.getViewport() != null && engine.getViewport().isNearViewport(getLocation(), getCollisionRadius())) {
				engine.getExplosionSystem().spawnExplosion(this);
			}
			engine.removeObject(this);
		}
	}

	public void expire() {
		expired = true;
	}

	public boolean isExpired() {
		return expired;
	}

	public void cleanup() {
		for (WeaponGroup g : groups) {
			for (Weapon w : g.getWeapons()) {
				w.cleanup();
			}
		}
	}

	// ---- rendering ----

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	/**
	 * The hull sprite (turned so that its top points along the facing) with its weapons and shield
	 * in the ships layer; a station's own weapons again above its modules.
	 */
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (!viewport.isNearViewport(getLocation(), getCollisionRadius() + 100f)) return;
		// A phased ship is drawn at a quarter of the view alpha.
		float alpha = viewport.getAlphaMult() * (isPhased() ? 0.25f : 1f);
		if (layer == CombatEngineLayers.SHIPS_LAYER) {
			// Contrails are built on the first ships-layer render, from the slots present at that
			// time.
			if (contrails == null) createContrails();
			engineGlow.render(alpha);
			Color c = getRenderColor();
			sprite.setAngle(getFacing() - 90f);
			sprite.setColor(c);
			sprite.setAlphaMult(alpha);
			if (sprite.getTexture() != null) sprite.renderAtCenter(getLocation().x, getLocation().y);
			decals.render(alpha);
			// A ship with STATION_WEAPONS_LAYER in its layer set draws its weapons in that layer
			// instead, above its modules.
			if (!layers.contains(CombatEngineLayers.STATION_WEAPONS_LAYER)) renderWeapons(layer, viewport);
			if (shield != null) renderShield(alpha);
		} else if (layer == CombatEngineLayers.STATION_WEAPONS_LAYER) {
			renderWeapons(layer, viewport);
		}
	}

	/** The shield's arc, and its energy ring around the hull while it is up. */
	private void renderShield(float alpha) {
		// The shield renderer is built on the first shield draw.
		if (shieldRenderer == null) {
			shieldRenderer = new ShipShieldRenderer(this);
			shieldRenderer.regenerate();
		}
		// The arc is drawn while the shield is up or still unfolding, scaled by the unfold
		// fraction.
		if (shield.isOn() || shield.getUnfoldFraction() > 0) {
			GL11.glPushMatrix();
			GL11.glTranslatef(getLocation().x, getLocation().y, 0);
			shieldRenderer.draw(shield.getUnfoldFraction() * alpha);
			GL11.glPopMatrix();
		}
		shield.render(alpha);
	}

	/** Seconds a contrail puff lasts. */
	public static final float CONTRAIL_DURATION = 1f;

	/** A contrail for each nozzle whose style has a contrail colour. */
	private void createContrails() {
		contrails = new ArrayList<ContrailEmitter>();
		for (EngineSlot slot : engineLocations) {
			Color c = slot.getStyle() == null ? null : slot.getStyle().getContrailColor();
			// Nozzles with no contrail colour, or a fully transparent one, get no emitter.
			if (c == null || c.getAlpha() == 0) continue;
			contrails.add(new ContrailEmitter(slot.getWidth(), slot.getWidth() * 2f, CONTRAIL_DURATION, 0.5f, 0.1f, 0.1f,
					c, engineGlow, engineController, slot));
		}
	}

	private void renderWeapons(CombatEngineLayers layer, CombatViewport viewport) {
		for (WeaponSlotRenderer m : modules) {
			// All under-parts are drawn before any module's top, so no module's base covers
			// another module's turret.
			m.renderUnder(0);
		}
		for (WeaponSlotRenderer m : modules) {
			m.render(layer, viewport, 0);
		}
	}

	private Color getRenderColor() {
		Color c = hulk ? Color.gray : color;
		if (fadeColor != null && fadeTime > 0) {
			// Halfway (f 0.5) from white toward red gives (255, 127, 127), and the alpha stays the
			// base colour's.
			float f = fadeElapsed / fadeTime;
			c = new Color((int) (c.getRed() + (fadeColor.getRed() - c.getRed()) * f),
					(int) (c.getGreen() + (fadeColor.getGreen() - c.getGreen()) * f),
					(int) (c.getBlue() + (fadeColor.getBlue() - c.getBlue()) * f), c.getAlpha());
		}
		return c;
	}

	/** Draws the exact bounds filled at (x, y), turned by the facing: a stencil mask for the hull. */
	public void clipToBounds(float x, float y, boolean aroundLocation) {
		if (getExactBounds() == null) return;
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(getFacing(), 0, 0, 1);
		getExactBounds().render(0, 0);
		GL11.glPopMatrix();
	}

	public void fadeToColor(float time, Color color) {
		// Each call restarts the fade from the current base colour.
		fadeColor = color;
		fadeTime = time;
		fadeElapsed = 0;
	}

	// ---- fighters ----

	/** A fighter heads into its carrier's bay; it leaves the battle when down. */
	public void beginLanding(LaunchBay bay) {
		// The class is saved only on the first call, so a second call does not save NONE.
		if (!landing) collisionClassBeforeLanding = getCollisionClass();
		landing = true;
		landingBay = bay;
		// tethered to the bay along the line it came in on, and drawn in over the landing time
		Vector2f line = Vector2f.sub(bay.getLocation(), getLocation(), null);
		float length = line.length();
		if (length > 0) line.scale(1f / length);
		// The tether starts at the current position along the unit line toward the bay and covers
		// the length at length / LANDING_TIME per second; a zero length leaves the line unscaled.
		landingTether = new Tether(getLocation(), line, length, length / LaunchBay.LANDING_TIME, 0, LaunchBay.LANDING_TIME);
		setCollisionClass(CollisionClass.NONE);
	}

	public void abortLanding() {
		if (!landing) return;
		landing = false;
		landingBay = null;
		setCollisionClass(collisionClassBeforeLanding);
	}

	public boolean isLanding() {
		return landing;
	}

	public void addLaunchBay(LaunchBay bay) {
		launchBays.add(bay);
	}

	public List<LaunchBay> getLaunchBays() {
		return launchBays;
	}

	public int getNumFighterBays() {
		return variant.getHullSpec().getFighterBays();
	}

	public boolean isCarrier() {
		return !launchBays.isEmpty();
	}

	public FighterWing getWing() {
		return wing;
	}

	public void setWing(FighterWing wing) {
		this.wing = wing;
	}

	public boolean isWingLeader() {
		return wing != null && wing.isLeader(this);
	}

	public boolean isPullBackFighters() {
		return pullBackFighters;
	}

	public Vector2f getFighterWaypoint() {
		return fighterWaypoint;
	}

	public void setFighterWaypoint(Vector2f fighterWaypoint) {
		this.fighterWaypoint = fighterWaypoint;
	}

	public Ship getLastFriendlyTarget() {
		return lastFriendlyTarget;
	}

	/** Back to full: hull, armour, flux, ammo and working parts (after a fighter's refit). */
	public void repairAndRearm() {
		setHitpoints(getMaxHitpoints());
		armorGrid.buildComponentMap();
		fluxTracker.setCurrFlux(0);
		for (WeaponSlotRenderer m : modules) {
			// Only Weapon modules have ammo to reset.
			if (m instanceof Weapon) ((Weapon) m).resetAmmo();
		}
	}

	// ---- weapons ----

	public void addFittedModule(WeaponSlotRenderer module) {
		modules.add(module);
	}

	public List<WeaponSlotRenderer> getModules() {
		return modules;
	}

	public void addGroup(WeaponGroup group) {
		group.setShip(this);
		groups.add(group);
	}

	public List<WeaponGroup> getGroups() {
		return groups;
	}

	public WeaponGroup getWeaponGroup(int index) {
		if (index < 0 || index >= groups.size()) return null;
		return groups.get(index);
	}

	public List<WeaponAPI> getAllWeapons() {
		List<WeaponAPI> result = new ArrayList<WeaponAPI>();
		for (WeaponSlotRenderer m : modules) {
			if (m instanceof WeaponAPI) result.add((WeaponAPI) m);
		}
		return result;
	}

	/** Weapons that work and have ammo. */
	public List<WeaponAPI> getUsableWeapons() {
		List<WeaponAPI> result = new ArrayList<WeaponAPI>();
		for (WeaponSlotRenderer m : modules) {
			if (!(m instanceof Weapon)) continue;
			Weapon w = (Weapon) m;
			// Skipped: disabled weapons, and ammo users that have run out.
			if (w.isDisabled() || (w.usesAmmo() && w.getAmmo() <= 0)) continue;
			result.add(w);
		}
		return result;
	}

	public boolean isHoldFire() {
		return holdFire;
	}

	public Vector2f getMouseTarget() {
		return mouseTarget;
	}

	public Ship getShipTarget() {
		return shipTarget;
	}

	public void setShipTarget(Ship target) {
		// A friendly target is remembered even after the target changes.
		if (target != null && isFriendOf(target)) lastFriendlyTarget = target;
		shipTarget = target;
	}

	/** How true the AI's aim is: lower with lower CR. */
	public float getAimAccuracy() {
		// CR is clamped to 0..1: 1.2 gives 1 and -0.1 gives 0.
		return Math.max(0, Math.min(1, currentCR));
	}

	/** Raises energy weapon damage with flux level by the stats' magnitude (none unless set). */
	public float getFluxBasedEnergyWeaponDamageMultiplier() {
		// A magnitude of 0.5 at flux level 0.8 gives 1.4; a magnitude of 0 leaves 1.
		return 1f + stats.getEnergyWeaponFluxBasedBonusDamageMagnitude().getModifiedValue() * fluxTracker.getFluxLevel();
	}

	// ---- flux ----

	public FluxTracker getFluxTracker() {
		return fluxTracker;
	}

	/** amount of flux; noOverload stops it at capacity; fromShield counts it as flux damage taken. */
	public void increaseFlux(float amount, boolean hardFlux, boolean noOverload, boolean fromShield) {
		// The tracker's third argument is the inverse of noOverload.
		fluxTracker.increaseFlux(amount, hardFlux, !noOverload);
		if (fromShield) fluxDamageThisSample += amount;
	}

	public float getFluxLevel() {
		return fluxTracker.getFluxLevel();
	}

	public float getHardFluxLevel() {
		return fluxTracker.getHardFluxLevel();
	}

	public float getMaxFlux() {
		return fluxTracker.getMaxFlux();
	}

	/** The flux that cannot dissipate right now: the hard flux while the shield is up. */
	public float getMinFlux() {
		return shield != null && shield.isOn() ? fluxTracker.getHardFlux() : 0f;
	}

	public float getMinFluxLevel() {
		// No flux capacity gives 0 rather than a division by zero.
		return getMaxFlux() <= 0 ? 0 : getMinFlux() / getMaxFlux();
	}

	public float getFluxAvailable() {
		return Math.max(0, fluxTracker.getMaxFlux() - fluxTracker.getCurrFlux());
	}

	// ---- defences and systems ----

	@Override
	public ShieldSystem getShield() {
		return shield;
	}

	public void setShield(ShieldSystem shield) {
		this.shield = shield;
	}

	public boolean isShieldOn() {
		return shield != null && shield.isOn();
	}

	public ShipSystem getSystem() {
		return system;
	}

	/** The phase cloak a phase hull has as its defence, or null. */
	public ShipSystem getPhaseCloak() {
		return phaseCloak;
	}

	/** While the phase cloak is active; a phase hull without one cloaks with its system. */
	public boolean isPhased() {
		boolean phaseHull = getHullSpec().getShieldSpec().getType() == ShieldAPI.ShieldType.PHASE;
		ShipSystem cloak = phaseCloak == null && phaseHull ? system : phaseCloak;
		return cloak != null && cloak.isActive();
	}

	/** Defences are down while overloaded or venting. */
	public boolean isDefenseDisabled() {
		return fluxTracker.isOverloadedOrVenting();
	}

	/** EMP arcs on an engine the ship shrugs off before one flames it out. */
	public int getEmpResistance() {
		return empResistance;
	}

	public void decrEMPResistance() {
		empResistance--;
	}

	/** Every engine goes out for a while. */
	public void flameOut() {
		for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
			e.disable(false);
		}
	}

	/** Some weapon or engine is out (from EMP or damage). */
	public boolean isEMPed() {
		for (WeaponSlotRenderer m : modules) {
			if (m.isDisabled()) return true;
		}
		for (ShipEngineController.ShipEngine e : engineController.getEngines()) {
			if (e.isDisabled()) return true;
		}
		return false;
	}

	// ---- movement ----

	public ShipEngineController getEngineController() {
		return engineController;
	}

	public List<EngineSlot> getEngineLocations() {
		return engineLocations;
	}

	public float getAcceleration() {
		return stats.getAcceleration().getModifiedValue();
	}

	@Override
	public float getMaxSpeed() {
		return engineController.getEffectiveMaxSpeed();
	}

	public float getMaxSpeedWithoutBoost() {
		return engineController.getCruiseSpeed();
	}

	/** The zero-flux speed boost is on. */
	public boolean isEngineBoostActive() {
		return zeroFluxBoost && !hulk;
	}

	public boolean isEngineDisabled() {
		return engineController.isFlamedOut();
	}

	/** A station module stays where its station holds it; nothing else is fixed. */
	public Vector2f getFixedLocation() {
		// Returns the module's live location vector itself.
		return parentStation != null && stationSlot != null ? getLocation() : null;
	}

	/** A travel drive is a ship system of that type; while it is on the ship is in transit. */
	public boolean isTravelDriveOn() {
		return system != null && system.isOn() && "travel_drive".equals(system.getSpec().getType());
	}

	/** Retreating ships may leave through the map's edge. */
	public boolean isIgnoresMapBounds() {
		return retreating;
	}

	public boolean isRetreating() {
		return retreating;
	}

	public boolean isDirectRetreat() {
		return directRetreat;
	}

	public void setRetreating(boolean retreating, boolean directRetreat) {
		this.retreating = retreating;
		this.directRetreat = directRetreat;
	}

	public void setWasNudged(boolean wasNudged) {
		this.wasNudged = wasNudged;
	}

	public boolean isAffectedByNebula() {
		return !isPhased();
	}

	public void setInsideNebula(boolean insideNebula) {
		this.insideNebula = insideNebula;
	}

	/** The ship's mass, with its modules' for a station. */
	public float getMassWithModules() {
		float mass = getMass();
		for (Ship module : childModules) {
			mass += module.getMass();
		}
		return mass;
	}

	// ---- identity ----

	public ShipStats getStats() {
		return stats;
	}

	public ShipStats getMutableStats() {
		return stats;
	}

	public HullVariantSpec getVariant() {
		return variant;
	}

	public HullVariantSpec getSpec() {
		return variant;
	}

	public HullSpec getHullSpec() {
		return variant.getHullSpec();
	}

	public HullStyleSpec getHullStyle() {
		return variant.getHullSpec().getHullStyle();
	}

	public HullSize getHullSize() {
		return variant.getHullSize();
	}

	public boolean isFighter() {
		return getHullSize() == HullSize.FIGHTER;
	}

	public boolean isFrigate() {
		return getHullSize() == HullSize.FRIGATE;
	}

	public boolean isDestroyer() {
		return getHullSize() == HullSize.DESTROYER;
	}

	public boolean isCruiser() {
		return getHullSize() == HullSize.CRUISER;
	}

	public boolean isCapital() {
		return getHullSize() == HullSize.CAPITAL_SHIP;
	}

	/** A drone: launched and run by its mothership's drone system. */
	public boolean isDrone() {
		return drone;
	}

	public void setDrone(boolean drone) {
		this.drone = drone;
	}

	public boolean isShuttlePod() {
		return getHullSpec().hasTag("shuttlepod");
	}

	/** A civilian ship; with checkWeapons, also one that has no usable weapon left. */
	public boolean isNonCombat(boolean checkWeapons) {
		if (variant.isNonCombat()) return true;
		return checkWeapons && getUsableWeapons().isEmpty();
	}

	public boolean isStationModule() {
		return stationSlot != null;
	}

	/** A piece of a broken-up hulk: hulks here break down whole, so no ship is one. */
	public boolean isPiece() {
		return false;
	}

	public boolean hasRadarRibbonIcon() {
		return !hulk && !isFighter() && !isStationModule();
	}

	public boolean isAlive() {
		return !hulk && !expired;
	}

	public boolean isHulk() {
		return hulk;
	}

	public boolean isAlly() {
		return ally;
	}

	public void setAlly(boolean ally) {
		this.ally = ally;
	}

	@Override
	public void setOwner(int owner) {
		// Neutral owners, and changes made while a hulk, leave originalOwner alone.
		if (!hulk && owner != NEUTRAL_OWNER) originalOwner = owner;
		super.setOwner(owner);
	}

	public int getOriginalOwner() {
		return originalOwner;
	}

	public boolean isEnemyOf(Ship other) {
		// Neutral is nobody's enemy: owners 0 and 1 are enemies, but 0 and NEUTRAL_OWNER are not.
		return other != null && other.getOwner() != NEUTRAL_OWNER && getOwner() != NEUTRAL_OWNER && other.getOwner() != getOwner();
	}

	public boolean isFriendOf(Ship other) {
		// Neutral ships are nobody's friends, not even each other's.
		return other != null && other.getOwner() == getOwner() && getOwner() != NEUTRAL_OWNER;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Person getCaptain() {
		return captain;
	}

	public void setOriginalCaptain(Person originalCaptain) {
		this.originalCaptain = originalCaptain;
	}

	public Person getFleetCommander() {
		return fleetCommander;
	}

	public void setFleetCommander(Person fleetCommander) {
		this.fleetCommander = fleetCommander;
	}

	public FleetMemberAPI getFleetMember() {
		return fleetMember;
	}

	public void setFleetMember(FleetMemberAPI fleetMember) {
		this.fleetMember = fleetMember;
	}

	public float getCurrentCR() {
		return currentCR;
	}

	public void setCurrentCR(float currentCR) {
		this.currentCR = currentCR;
	}

	public void setHullLevelAtDeployment(float hullLevelAtDeployment) {
		this.hullLevelAtDeployment = hullLevelAtDeployment;
	}

	public float getSinceLastDamageTaken() {
		return sinceLastDamageTaken;
	}

	public void setOverkill(float overkill) {
		this.overkill = overkill;
	}

	public void setSuppressFloaties(boolean suppressFloaties) {
		this.suppressFloaties = suppressFloaties;
	}

	// ---- AI ----

	public void setShipAI(ShipAIPlugin shipAI) {
		this.shipAI = shipAI;
		// The base AI is set only when the plugin is also an AI; otherwise it is cleared.
		setAI(shipAI instanceof AI ? (AI) shipAI : null);
	}

	public ShipAIPlugin getShipAI() {
		return shipAI;
	}

	public ShipwideAIFlags getAIFlags() {
		// The plugin's flags when there is a plugin, else the ship's own; advance ticks only the
		// ship's own set.
		return shipAI != null ? shipAI.getAIFlags() : aiFlags;
	}

	public ArmorFacingAI getArmorEvaluator() {
		return armorEvaluator;
	}

	public ShipStatistics getStatistics() {
		return statistics;
	}

	// ---- parts ----

	public ArmorGrid getArmorGrid() {
		return armorGrid;
	}

	/** After the armour grid was restored from outside the battle: its wear shows on the hull. */
	public void syncWithArmorGridState() {
		decals.sync();
	}

	/** The wear marks on the hull where its armour is worn. */
	public DamageDecals getDecalRenderer() {
		return decals;
	}

	/** The flicker of the EMP overlay; it moves while the ship is EMPed. */
	public NoiseSource getEmpDecal() {
		return empDecal;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public void setColor(Color color) {
		this.color = color;
		// Fitted modules take the same colour.
		for (WeaponSlotRenderer m : modules) {
			m.setColor(color);
		}
	}

	public void setMaxViewOffset(float maxViewOffset) {
		this.maxViewOffset = maxViewOffset;
	}

	/** The outline the hull's drawing is masked to (its exact bounds). */
	public BoundsShape getVisualBounds() {
		return getExactBounds();
	}

	// ---- stations ----

	public Ship getParentStation() {
		return parentStation;
	}

	public void setParentStation(Ship parentStation) {
		this.parentStation = parentStation;
	}

	public WeaponSlot getStationSlot() {
		return stationSlot;
	}

	public void setStationSlot(WeaponSlot stationSlot) {
		this.stationSlot = stationSlot;
	}

	public List<Ship> getChildModules() {
		return childModules;
	}

	public Vector2f getModuleOffset() {
		return moduleOffset;
	}

	@Override
	public CollidableEntity getSource() {
		return null;
	}
}
