/*
 * Ties a fleet's roster (FleetData), cargo, commander, AI, stats and movement together and drives
 * them from advance every frame. advance counts down the no-engage window, ages temporary stat
 * mods, syncs the roster, lets a modular AI steer a non-player fleet that is not fighting or
 * jumping, then moves it or holds it still in battle, burns fuel in hyperspace, runs daily
 * logistics for the player fleet only, and ages member buffs and repairs in game days. Transient
 * view helpers are rebuilt by readResolveFleet both at construction and after loading.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.accidents.AccidentOutcome;
import com.fs.starfarer.campaign.accidents.AccidentRisk;
import com.fs.starfarer.campaign.accidents.CargoOverloadAccident;
import com.fs.starfarer.campaign.accidents.CombatReadinessAccident;
import com.fs.starfarer.campaign.accidents.FighterHangarAccident;
import com.fs.starfarer.campaign.accidents.FleetSizeAccident;
import com.fs.starfarer.campaign.accidents.FuelCapacityAccident;
import com.fs.starfarer.campaign.accidents.PersonnelCapacityAccident;
import com.fs.starfarer.campaign.accidents.SupplyAccident;
import com.fs.starfarer.campaign.accidents.SupplyShortageAccident;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.SensorRangeIndicator;
import com.fs.starfarer.campaign.ai.ModularFleetAI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A fleet on the campaign map: its roster and hold, commander, AI, movement and the battle it is
 * in. It steers toward its move destination at the speed of its slowest ship (burn level times
 * SPEED_PER_BURN units a second) and turns to face where it goes.
 */
public class CampaignFleet extends BaseCampaignEntity implements CampaignFleetAPI, DoNotObfuscate {

	public static final float SPEED_PER_BURN = 10f;
	public static final float PLAYER_SENSOR_STRENGTH = 600f;
	public static final float AI_SENSOR_STRENGTH = 400f;
	/**
	 * The daily chance of an accident by severity: none, minor, major, critical.
	 */
	public static final float[] ACCIDENT_CHANCE = {0f, 0.1f, 0.2f, 0.3f};

	/**
	 * Fleet-wide movement stats; temporary modifiers wear off after their duration in seconds.
	 */
	public static class FleetStats implements DoNotObfuscate {
		/**
		 * One timed multiplier: the stat it changes, its modifier id on that stat, and the seconds
		 * left.
		 */
		private static class TempMod {
			String id;
			MutableStat stat;
			float left;
		}
		private MutableStat accelerationMult = new MutableStat(1f);
		private MutableStat maxBurn = new MutableStat(0f);
		private List<TempMod> temp = new ArrayList<TempMod>();

		public MutableStat getAccelerationMult() {
			return accelerationMult;
		}
		public MutableStat getFleetwideMaxBurn() {
			return maxBurn;
		}
		/**
		 * The multiplier takes effect at once; reusing an id on the same stat restarts that
		 * entry's timer instead of adding a second entry.
		 */
		public void addTemporaryModMult(float seconds, String id, String desc, float value, MutableStat stat) {
			stat.modifyMult(id, value);
			for (TempMod existing : temp) {
				if (existing.stat == stat && existing.id.equals(id)) {
					existing.left = seconds;
					return;
				}
			}
			TempMod mod = new TempMod();
			mod.id = id;
			mod.stat = stat;
			mod.left = seconds;
			temp.add(mod);
		}
		/**
		 * Counts each mod down by the frame time and takes it off its stat on reaching zero; the
		 * iterator's remove allows dropping entries mid-loop.
		 */
		public void advance(float amount) {
			Iterator<TempMod> iter = temp.iterator();
			while (iter.hasNext()) {
				TempMod mod = iter.next();
				mod.left -= amount;
				if (mod.left <= 0) {
					mod.stat.unmodifyMult(mod.id);
					iter.remove();
				}
			}
		}
	}

	/**
	 * Where the fleet is headed. An override set this frame wins over the plain destination; else
	 * a target in the fleet's location is followed where it goes, at full speed.
	 */
	public class MovementModule implements DoNotObfuscate {
		private Vector2f destination = null;
		/**
		 * Cleared at the end of every advance, so a caller must set it again each frame to keep it
		 * in force.
		 */
		private Vector2f override = null;

		public Vector2f getLocation() {
			return CampaignFleet.this.getLocation();
		}
		public Vector2f getDestination() {
			return override != null ? override : destination;
		}
		public void advance(float amount) {
			// Chasing only when no override is set and the interaction target shares the fleet's
			// location; the destination then becomes a copy of the target's current position each
			// frame.
			boolean chasing = override == null && interactionTarget != null
					&& interactionTarget.getContainingLocation() == getContainingLocation();
			if (chasing) destination = new Vector2f(interactionTarget.getLocation());
			Vector2f dest = getDestination();
			Vector2f vel = getVelocity();
			float maxSpeed = getMaxSpeed();
			// Acceleration scales with top speed but is at least 1, so a fleet with burn 0 can
			// still slow down; example: burn 8 gives top speed 80 and acceleration 80 per second
			// at multiplier 1, about one second to full speed.
			float accel = Math.max(1f, maxSpeed) * stats.getAccelerationMult().getModifiedValue();
			Vector2f desired = new Vector2f();
			if (dest != null) {
				float dist = Utils.getDistance(getLocation(), dest);
				// Within 1 unit the desired velocity stays zero, so the fleet brakes to a stop.
				if (dist > 1f) {
					// Slows down on the way in so the fleet stops on the point.
					float speed = chasing ? maxSpeed : Math.min(maxSpeed, dist);
					// Example: 30 units from a plain destination with top speed 80 the wanted
					// speed is 30, shrinking as it nears; a chased target is followed at full
					// speed since it may move.
					desired = Utils.getUnitVector(Utils.getAngle(getLocation(), dest));
					desired.scale(speed);
				}
			}
			// Velocity moves toward the desired vector by at most acceleration times frame time,
			// and snaps to it when closer than that, so it never overshoots.
			Vector2f diff = Vector2f.sub(desired, vel, null);
			float len = diff.length();
			float step = accel * amount;
			if (len <= step) {
				vel.set(desired);
			} else {
				diff.scale(step / len);
				Vector2f.add(vel, diff, vel);
			}
			// Facing follows velocity only above 1 unit per second, so a nearly stopped fleet
			// keeps its last heading.
			if (vel.lengthSquared() > 1f) setFacing(Utils.getAngle(vel));
			override = null;
		}
	}

	private FleetData fleetData;
	private CargoData cargo = new CargoData(false);
	private Person commander = new Person("steady");
	private CampaignFleetAIAPI ai;
	private boolean aiMode = false;
	private boolean stationMode = false;
	private boolean reportedSpawned = false;
	private boolean despawning = false;
	private SectorEntityToken interactionTarget;
	private List<FleetEventListener> eventListeners = new ArrayList<FleetEventListener>();
	private MovementModule movement = new MovementModule();
	private FleetStats stats = new FleetStats();
	/**
	 * Game days in a row the hold could not cover the supply cost; reset by any fully paid step
	 * and passed to the accident checks.
	 */
	private float daysWithoutSupplies = 0f;
	/**
	 * Fraction of a day since the last accident roll; advanceLogistics rolls once each time this
	 * passes 1.
	 */
	private float dayProgress = 0f;
	/**
	 * Transient state starts empty after a saved fleet is loaded: no battle, no no-engage time and
	 * no jump in progress.
	 */
	private transient Battle battle;
	/**
	 * Seconds left in which canBeEngaged is false; counted down in advance.
	 */
	private transient float noEngaging = 0f;
	private transient boolean inJumpTransition = false;
	private transient boolean inJumpTransitionWarpOutStage = false;
	private transient JumpPointAPI.JumpDestination jumpDestination;
	/**
	 * Created lazily by getFleetView, so it is rebuilt on first use after loading.
	 */
	private transient CampaignFleetView fleetView;
	private transient Fader noCombatPulse;
	private transient SensorRangeIndicator sensorRange;
	private transient LayeredRenderable<CampaignEngineLayers, CombatViewport> abilityRenderer;

	public CampaignFleet(Faction faction) {
		super(null);
		setFaction(faction);
		fleetData = new FleetData(this);
		cargo.setFleetData(fleetData);
		setSensorProfile(0f);
		// Builds the transient helpers the same way a loaded fleet gets them.
		readResolveFleet();
	}

	@Override
	protected Object readResolve() {
		// Runs the base class's load fix-up first, then rebuilds this class's helpers; returning
		// this keeps the loaded object itself.
		super.readResolve();
		return readResolveFleet();
	}

	private Object readResolveFleet() {
		noCombatPulse = new Fader(0f, 0.5f, 0.5f, true, true);
		sensorRange = new SensorRangeIndicator(this);
		// Active on no layer, so this renderer never draws.
		abilityRenderer = new LayeredRenderable<CampaignEngineLayers, CombatViewport>() {
			public EnumSet<CampaignEngineLayers> getActiveLayers() {
				return EnumSet.noneOf(CampaignEngineLayers.class);
			}
			public void render(CampaignEngineLayers layer, CombatViewport viewport) {
			}
		};
		return this;
	}

	public FleetData getFleetData() {
		return fleetData;
	}

	public CargoData getCargo() {
		return cargo;
	}

	public void addFleetMember(FleetMember member) {
		fleetData.addFleetMember(member);
	}

	public List<FleetMember> getMembers() {
		return fleetData.getMembers();
	}

	/**
	 * The members in the roster's display order.
	 */
	public List<FleetMember> getSortedMembers() {
		// Member views call this every frame to find their formation slot, so any change in sort
		// order moves ships within the formation.
		fleetData.sort();
		return fleetData.getMembers();
	}

	public FleetMemberAPI getFlagship() {
		return fleetData.getFlagship();
	}

	/**
	 * Marks the roster dirty and syncs at once rather than waiting for the next advance.
	 */
	public void forceSync() {
		fleetData.setSyncNeeded();
		fleetData.syncIfNeeded();
	}

	public float getTotalSupplyCostPerDay() {
		return fleetData.getSupplyCostPerDay();
	}

	public Person getCommander() {
		return commander;
	}

	public void setCommander(PersonAPI commander) {
		this.commander = (Person) commander;
	}

	public CampaignFleetAIAPI getAI() {
		return ai;
	}

	public void setAI(CampaignFleetAIAPI ai) {
		this.ai = ai;
	}

	/**
	 * AI mode marks a fleet run by the AI rather than the player; nothing is synced here.
	 */
	public void setAIModeNoSync(boolean aiMode) {
		this.aiMode = aiMode;
	}

	public boolean isAIMode() {
		return aiMode;
	}

	public boolean isStationMode() {
		return stationMode;
	}

	public List<FleetEventListener> getEventListeners() {
		return eventListeners;
	}

	public boolean isReportedSpawned() {
		return reportedSpawned;
	}

	public void setReportedSpawned(boolean reportedSpawned) {
		this.reportedSpawned = reportedSpawned;
	}

	public boolean isDespawning() {
		return despawning;
	}

	public void despawn() {
		// Besides expiring the entity, the despawning flag makes canBeEngaged false.
		despawning = true;
		setExpired(true);
	}

	@Override
	public boolean isAlive() {
		// A fleet with no members counts as dead even if its entity has not expired, which Battle
		// relies on when looking for the closest fleet.
		return super.isAlive() && !fleetData.getMembers().isEmpty();
	}

	/**
	 * Grows with the square root of the fleet's size, 20 for a single small ship.
	 */
	@Override
	public float getRadius() {
		// Fleet points below 1, or no roster yet during construction, count as 1; example: 25
		// points gives 15 + 5 × 2 = 25.
		float points = fleetData == null ? 1f : Math.max(1f, fleetData.getFleetPointsUsed());
		return 15f + (float) Math.sqrt(points) * 2f;
	}

	public float getSelectionSize() {
		return getRadius() + 10f;
	}

	@Override
	public float getSensorProfile() {
		// Example: 20 fleet points gives 50 + 100 = 150.
		return 50f + fleetData.getFleetPointsUsed() * 5f;
	}

	@Override
	public float getSensorStrength() {
		return isPlayerFleet() ? PLAYER_SENSOR_STRENGTH : AI_SENSOR_STRENGTH;
	}

	public SectorEntityToken getInteractionTarget() {
		return interactionTarget;
	}

	public void setInteractionTarget(SectorEntityToken interactionTarget) {
		this.interactionTarget = interactionTarget;
	}

	public Battle getBattle() {
		return battle;
	}

	public void setBattle(Battle battle) {
		this.battle = battle;
	}

	/**
	 * No encounter or battle can start with this fleet for the given number of seconds.
	 */
	public void setNoEngaging(float seconds) {
		this.noEngaging = seconds;
	}

	public boolean canBeEngaged() {
		// All must hold: no-engage time used up, not jumping, not despawning, alive with members,
		// not hidden, and placed in a location.
		return noEngaging <= 0 && !inJumpTransition && !despawning && isAlive() && !isHidden() && getContainingLocation() != null;
	}

	public Fader getNoCombatPulse() {
		return noCombatPulse;
	}

	public FleetStats getStats() {
		return stats;
	}

	public MovementModule getMovementModule() {
		return movement;
	}

	public Vector2f getMoveDestination() {
		return movement.getDestination();
	}

	public void setMoveDestination(float x, float y) {
		// The plain destination kept across frames; a chased interaction target overwrites it each
		// frame.
		movement.destination = new Vector2f(x, y);
	}

	public void setMoveDestinationOverride(float x, float y) {
		// Lasts only until the next movement advance clears it.
		movement.override = new Vector2f(x, y);
	}

	/**
	 * The slowest active ship's burn level, with the fleet-wide modifiers.
	 */
	public float getMaxBurn() {
		// Mothballed ships and fighter wings don't limit speed; with no other ship the base burn
		// is 0 and only the fleet-wide modifier counts, never below 0. Example: hulls at 9 and 7
		// with a -1 modifier give burn 6, so a top speed of 60.
		float burn = Float.MAX_VALUE;
		for (FleetMember member : fleetData.getMembers()) {
			if (member.isMothballed() || member.isFighterWing()) continue;
			burn = Math.min(burn, member.getHullSpec().getMaxBurn());
		}
		if (burn == Float.MAX_VALUE) burn = 0f;
		return Math.max(0f, burn + stats.getFleetwideMaxBurn().getModifiedValue());
	}

	public float getMaxSpeed() {
		return getMaxBurn() * SPEED_PER_BURN;
	}

	/**
	 * Recomputes the speed from the roster, so a fleet that changed while paused moves right.
	 */
	public void updateSpeedBonus() {
		fleetData.syncIfNeeded();
	}

	public boolean isInHyperspaceTransition() {
		return inJumpTransition;
	}

	public void setInJumpTransition(boolean inJumpTransition) {
		this.inJumpTransition = inJumpTransition;
	}

	public void setInJumpTransitionWarpOutStage(boolean value) {
		this.inJumpTransitionWarpOutStage = value;
	}

	public void setJumpDestination(JumpPointAPI.JumpDestination jumpDestination) {
		this.jumpDestination = jumpDestination;
	}

	public CampaignFleetView getFleetView() {
		if (fleetView == null) fleetView = new CampaignFleetView(this);
		return fleetView;
	}

	public LayeredRenderable<CampaignEngineLayers, CombatViewport> getAbilityRenderer() {
		return abilityRenderer;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// Counts down first, then the pulse plays while time remains and is forced off once it has
		// run out.
		if (noEngaging > 0) noEngaging -= amount;
		if (noEngaging > 0) {
			noCombatPulse.advance(amount);
		} else {
			noCombatPulse.forceOut();
		}
		// Temporary mods expire before the roster sync and movement read the stats this frame.
		stats.advance(amount);
		fleetData.syncIfNeeded();
		// The AI only steers AI-run non-player fleets that are out of battle and not mid-jump.
		if (ai instanceof ModularFleetAI && !isPlayerFleet() && battle == null && !inJumpTransition) {
			((ModularFleetAI) ai).advance(amount);
		}
		// A fleet in battle is held still; movement resumes once finish clears the battle.
		if (battle == null) movement.advance(amount);
		else getVelocity().set(0, 0);
		// Speed times frame time is the distance covered this frame.
		if (isInHyperspace()) burnFuel(getVelocity().length() * amount);
		// Per-day systems get the frame time converted to game days.
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		// Only the player fleet spends supplies and can have accidents.
		if (isPlayerFleet()) advanceLogistics(days);
		for (FleetMember member : fleetData.getMembers()) {
			member.getBuffManager().advance(days);
			member.getRepairTracker().advance(days);
		}
		// The view is only advanced while the fleet is in the location being shown.
		if (isInCurrentLocation()) getFleetView().advance(amount);
		sensorRange.advance(amount);
	}

	/**
	 * In hyperspace each light-year travelled burns the fuel per light-year of the fleet's hulls.
	 */
	public void burnFuel(float distance) {
		// Example: at 5 fuel per light-year over 1.5 light-years, 7.5 fuel is removed, capped at
		// what is carried so no more than the hold is taken.
		float ly = distance / StarfarerSettings.getUnitsPerLightYear();
		cargo.removeFuel(Math.min(cargo.getFuel(), fleetData.getFuelPerLightYear() * ly));
	}

	/**
	 * The fleet eats its supplies day by day. Once a day each way things can go wrong is weighed:
	 * of those whose severity is above NONE, each fires with the chance for its severity, and one
	 * of them, picked at random, happens and is reported.
	 */
	public void advanceLogistics(float days) {
		float cost = fleetData.getSupplyCostPerDay() * days;
		// If the hold can't cover this step's cost it is emptied and the shortage streak grows;
		// any fully paid step resets the streak.
		if (cargo.getSupplies() >= cost) {
			cargo.removeSupplies(cost);
			daysWithoutSupplies = 0f;
		} else {
			cargo.removeSupplies(cargo.getSupplies());
			daysWithoutSupplies += days;
		}
		dayProgress += days;
		// Rolls at most once per call; if one long step adds two days, dayProgress stays at 1 or
		// more and the next call rolls again.
		if (dayProgress < 1f) return;
		dayProgress -= 1f;
		AccidentRisk.AccidentContext context = new AccidentRisk.AccidentContext();
		context.daysWithoutSupplies = daysWithoutSupplies;
		Random random = Misc.random;
		// Each risk is built fresh every day around the current roster, cargo and the shared
		// random source.
		AccidentRisk[] risks = new AccidentRisk[] {
				new SupplyAccident(fleetData, cargo, random), new SupplyShortageAccident(fleetData, cargo, random),
				new CargoOverloadAccident(fleetData, cargo, random), new FuelCapacityAccident(fleetData, cargo, random),
				new PersonnelCapacityAccident(fleetData, cargo, random), new FleetSizeAccident(fleetData, cargo, random),
				new CombatReadinessAccident(fleetData, cargo, random), new FighterHangarAccident(fleetData, cargo, random)};
		WeightedRandomPicker<AccidentRisk> picker = new WeightedRandomPicker<AccidentRisk>(random);
		for (AccidentRisk risk : risks) {
			AccidentRisk.Severity severity = risk.assessSeverity(context);
			// Example: a risk at the second severity joins the picker on a draw below 0.1, one at
			// the fourth below 0.3.
			if (severity != AccidentRisk.Severity.NONE && random.nextFloat() < ACCIDENT_CHANCE[severity.ordinal()]) picker.add(risk);
		}
		// However many risks fired, only the one picked happens this day.
		if (picker.isEmpty()) return;
		AccidentOutcome outcome = picker.pick().createAccident(context);
		// A risk may produce no outcome, in which case nothing is shown.
		if (outcome == null) return;
		CampaignEngine.getInstance().getCampaignUI().showAccidentReport(outcome);
		CampaignEngine.getInstance().addMessage(outcome.describeOutcome());
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.FLEETS);
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Skips fleets well off screen, allowing 100 units of margin past the radius.
		if (!viewport.isNearViewport(getLocation(), getRadius() + 100f)) return;
		// Alpha multiplies the viewport fade by both sensor faders, so a fleet faded out of sensor
		// view draws nothing.
		float alpha = viewport.getAlphaMult() * getSensorFader().getBrightness() * getSensorContactFader().getBrightness();
		if (alpha <= 0) return;
		CampaignFleetView view = getFleetView();
		view.setLightSource(getLightSource(), getLightColor());
		// Contrails are drawn before the translation, in world coordinates, since their points are
		// absolute locations.
		view.renderContrails(alpha);
		// The view draws around the origin, so the fleet's location is applied as a translation
		// and undone afterwards.
		GL11.glPushMatrix();
		GL11.glTranslatef(getLocation().x, getLocation().y, 0f);
		view.render(alpha);
		GL11.glPopMatrix();
	}

	public void renderSensorRange(float alphaMult) {
		sensorRange.render(alphaMult);
	}
}
