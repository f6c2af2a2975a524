/*
 * Keeps the state that every campaign map entity shares and runs the per-frame work that
 * subclasses inherit. advance runs the entity's scripts and floating text, and advanceEvenIfPaused
 * drives the faders and indicators. Tags, custom data, memory, people, floating text and drop
 * lists are created on first use, so a null field stands for empty. Indicators and faders are
 * transient and initTransients rebuilds them both in the constructor and on load through
 * readResolve, while writeReplace nulls empty tags and custom data before saving. Sensor
 * visibility is worked out on each call from the optional profile and strength values and the two
 * StatBonus modifiers.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFloatingText;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.ui.SelectionIndicator;
import com.fs.starfarer.campaign.util.MainPanel;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * State and sensor machinery shared by every entity on the campaign map: position, velocity, orbit,
 * faction, tags, memory, scripts, people, light, indicators and the sensor faders.
 *
 * Sensors: an observer sees this entity when it is within getMaxSensorRangeToDetect(observer),
 * which is the observer's sensor strength plus this entity's profile, through the detected-range
 * modifier. Within the details fraction of that range (half unless overridden) the composition is
 * known, and the faction too while the transponder is on. Entities with no sensor profile are seen
 * in full by anyone in the same location.
 */
public abstract class BaseCampaignEntity implements CampaignEntity {

	/**
	 * Example: with a detection range of 1000, composition becomes known at 500 or closer.
	 */
	public static final float DEFAULT_DETAILS_RANGE_MULT = 0.5f;

	private String id;
	private String name;
	private Vector2f location = new Vector2f();
	private Vector2f velocity = new Vector2f();
	private OrbitAPI orbit;
	private Faction faction;
	/**
	 * Stays null until the first tag is added; hasTag and removeTag read null as an empty set, and
	 * getTags creates it.
	 */
	private HashSet<String> tags = null;
	/**
	 * Created on the first call to getMemory or getMemoryWithoutUpdate.
	 */
	private Memory memory = null;
	private Map<String, Object> customData = null;
	/**
	 * Not restored by readResolve, so after loading it stays null until setContainingLocation is
	 * called; meanwhile every location check returns false or null.
	 */
	private transient BaseLocation containingLocation;
	protected float facing = 0f;
	protected SectorEntityToken lightSource;
	private Color lightColor = Color.white;
	private boolean expired = false;
	/**
	 * Decides in getVisibilityLevelTo whether an observer close enough for details also learns the
	 * faction.
	 */
	private boolean transponderOn = true;
	private boolean hidden = false;
	private boolean freeTransfer = false;
	private MarketAPI market;
	private String customDescriptionId;
	private InteractionDialogImageVisual customInteractionDialogImageVisual;
	private String autogenJumpPointNameInHyper, autogenJumpPointNameInSystem;
	private boolean skipForJumpPointAutoGen = false;
	/**
	 * Boxed so that null means unset: hasSensorProfile and hasSensorStrength test for null, and
	 * the float getters read null as 0.
	 */
	private Float sensorProfile, sensorStrength, discoveryXP, salvageXP, detectionRangeDetailsOverrideMult;
	/**
	 * A null discoverable reads as false in isDiscoverable.
	 */
	private Boolean discoverable, alwaysUseSensorFaderBrightness;
	/**
	 * detectedRangeMod scales how far away this entity can be seen, and sensorRangeMod is read
	 * when this entity is the observer.
	 */
	private StatBonus detectedRangeMod = new StatBonus();
	private StatBonus sensorRangeMod = new StatBonus();
	/**
	 * Each entry runs once per frame in advance, in the order it was added.
	 */
	private List<EveryFrameScript> scripts = new ArrayList<EveryFrameScript>();
	private CommDirectory commDirectory;
	private List<PersonAPI> people = null;
	private PersonAPI activePerson;
	private List<SalvageEntityGenDataSpec.DropData> dropRandom = null, dropValue = null;
	/**
	 * Insertion-ordered, so getAbilities lists abilities in the order they were added.
	 */
	private Map<String, AbilityPlugin> abilities = new LinkedHashMap<String, AbilityPlugin>();
	/**
	 * Null means no text; clearFloatingText drops the whole list rather than emptying it.
	 */
	private transient List<CampaignFloatingText> floatingText = null;
	private transient MainPanel indicator;
	private transient SelectionIndicator selectionIndicator;
	private transient SensorContactIndicatorManager contactIndicator;
	private transient Fader sensorFader;
	private transient Fader sensorContactFader;

	/**
	 * A null id gets a fresh UID.
	 */
	public BaseCampaignEntity(String id) {
		// Any non-null id is kept as given, including an empty one.
		this.id = id == null ? Misc.genUID() : id;
		// This also creates the collection and modifier fields that have no value yet, so no
		// getter below meets a null list or StatBonus.
		initTransients();
	}

	/**
	 * Rebuilds the transient indicators and faders after loading.
	 */
	protected Object readResolve() {
		// Fields that come back as null from loaded data get fresh empty values here, and the
		// transient indicators and faders are rebuilt.
		initTransients();
		return this;
	}

	/**
	 * Collections and modifiers are replaced only when null, which keeps loaded contents.
	 * Indicators and faders are always created anew, so whatever state they held starts over.
	 */
	private void initTransients() {
		if (scripts == null) scripts = new ArrayList<EveryFrameScript>();
		if (abilities == null) abilities = new LinkedHashMap<String, AbilityPlugin>();
		if (detectedRangeMod == null) detectedRangeMod = new StatBonus();
		if (sensorRangeMod == null) sensorRangeMod = new StatBonus();
		// MainPanel sizes its circle as getRadius() plus 10 at this moment; with the base radius
		// of 0 the circle has radius 10.
		indicator = new MainPanel(this);
		selectionIndicator = new SelectionIndicator(this);
		contactIndicator = new SensorContactIndicatorManager(this);
		sensorFader = new Fader(0f, 1f, 1f);
		sensorContactFader = new Fader(0f, 1f, 1f);
	}

	/**
	 * Empty tag sets and custom data are saved as null.
	 */
	protected Object writeReplace() {
		// The lazy getters recreate these on demand, so callers see empty collections again after
		// loading.
		if (tags != null && tags.isEmpty()) tags = null;
		if (customData != null && customData.isEmpty()) customData = null;
		return this;
	}

	public void init() {
	}

	public void cleanup() {
	}

	/**
	 * Runs the entity's scripts and its sensor state; subclasses add their own motion.
	 */
	public void advance(float amount) {
		// The loop walks a copy, so a script can add or remove scripts on this entity from inside
		// its advance without breaking the iteration.
		for (EveryFrameScript script : new ArrayList<EveryFrameScript>(scripts)) {
			// A script that is already done when its turn comes is dropped without being advanced.
			if (script.isDone()) {
				scripts.remove(script);
				continue;
			}
			script.advance(amount);
			// Checked again so that a script finishing in this frame is removed now rather than on
			// the next frame.
			if (script.isDone()) scripts.remove(script);
		}
		if (floatingText != null) {
			// An explicit iterator lets finished texts be removed from the live list while walking
			// it.
			Iterator<CampaignFloatingText> iter = floatingText.iterator();
			while (iter.hasNext()) {
				CampaignFloatingText text = iter.next();
				text.advance(amount);
				if (text.isDone()) iter.remove();
			}
		}
	}

	/**
	 * Runs even while the campaign is paused: faders, indicators and sensor visibility. The circle
	 * indicator is selected while the entity is the course target, and lit while the mouse is over
	 * it.
	 */
	public void advanceEvenIfPaused(float amount) {
		// These run while paused too, so fades, contact markers and hover feedback keep updating
		// when game time is stopped.
		sensorFader.advance(amount);
		sensorContactFader.advance(amount);
		contactIndicator.advance(amount);
		CampaignEngine engine = CampaignEngine.getInstance();
		// The course target is checked first, so an entity that is both targeted and hovered shows
		// SELECTED.
		indicator.setState(engine.getUIData().getCourseTarget() == this ? MainPanel.State.SELECTED
				: engine.getTooltipManager().hovered == this ? MainPanel.State.MOUSE_OVER : MainPanel.State.IDLE);
	}

	/**
	 * The base entity draws nothing of its own; subclasses draw their layers.
	 */
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
	}

	/**
	 * Whether a circle of this range around the entity reaches the campaign viewport.
	 */
	public boolean isVisible(float range) {
		return CampaignEngine.getInstance().getViewport().isNearViewport(getLocation(), range);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFullName() {
		return name;
	}
	public Vector2f getLocation() {
		return location;
	}
	public void setLocation(float x, float y) {
		// The vector is changed in place and any orbit stays attached; setFixedLocation below
		// detaches the orbit first.
		location.set(x, y);
	}
	public void setFixedLocation(float x, float y) {
		setOrbit(null);
		location.set(x, y);
	}
	public Vector2f getVelocity() {
		return velocity;
	}
	public float getFacing() {
		return facing;
	}
	public void setFacing(float facing) {
		this.facing = facing;
	}
	public float getRadius() {
		return 0f;
	}

	public OrbitAPI getOrbit() {
		return orbit;
	}
	/**
	 * Binds the orbit to this entity and places the entity on it at once.
	 */
	public void setOrbit(OrbitAPI orbit) {
		// Passing null only detaches the orbit and leaves the location where it was.
		this.orbit = orbit;
		if (orbit != null) {
			orbit.setEntity(this);
			orbit.advance(0f);
		}
	}
	public SectorEntityToken getOrbitFocus() {
		return orbit == null ? null : orbit.getFocus();
	}
	public void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float days) {
		// CircularOrbit takes the radius before the angle, the reverse of this method's parameter
		// order.
		setOrbit(new CircularOrbit(this, focus, radius, angle).setPeriod(days));
	}
	public void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float radius, float days) {
		// This orbit's constructor takes no angle, so the angle is applied afterwards through
		// setCurrAngle.
		setOrbit(new CircularOrbitPointDown(this, focus, radius).setPeriod(days).setCurrAngle(angle));
	}
	public void setCircularOrbitWithSpin(SectorEntityToken focus, float angle, float radius, float days, float minSpin, float maxSpin) {
		setOrbit(new CircularOrbitWithSpin(this, focus, radius, angle, minSpin, maxSpin).setPeriod(days));
	}
	public void setCircularOrbitAngle(float angle) {
		// Does nothing when the orbit is null or not circular.
		if (orbit instanceof CircularOrbit) ((CircularOrbit) orbit).setCurrAngle(angle);
	}
	/**
	 * 0 unless the entity is on a circular orbit.
	 */
	public float getCircularOrbitAngle() {
		return orbit instanceof CircularOrbit ? ((CircularOrbit) orbit).getCurrAngle() : 0f;
	}
	public float getCircularOrbitRadius() {
		return orbit instanceof CircularOrbit ? ((CircularOrbit) orbit).getRadius() : 0f;
	}
	public float getCircularOrbitPeriod() {
		return orbit instanceof CircularOrbit ? ((CircularOrbit) orbit).getOrbitalPeriod() : 0f;
	}

	/**
	 * An entity no one has claimed is neutral.
	 */
	public Faction getFaction() {
		// The resolved faction is stored. A faction cleared with setFaction(null) therefore comes
		// back as neutral on the next read.
		if (faction == null) faction = CampaignEngine.getInstance().getFaction("neutral");
		return faction;
	}
	public void setFaction(String factionId) {
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
	}
	public void setFaction(FactionAPI faction) {
		// The argument must be a Faction, or the cast throws ClassCastException.
		this.faction = (Faction) faction;
	}

	public BaseLocation getContainingLocation() {
		return containingLocation;
	}
	public void setContainingLocation(LocationAPI location) {
		this.containingLocation = (BaseLocation) location;
	}
	public boolean isInCurrentLocation() {
		// Compares by reference, so it is true only for the very location object the engine holds
		// as current.
		return containingLocation != null && containingLocation == CampaignEngine.getInstance().getCurrentLocation();
	}
	public boolean isInHyperspace() {
		return containingLocation != null && containingLocation.isHyperspace();
	}
	/**
	 * In a star system, the system's own place in hyperspace.
	 */
	public Vector2f getLocationInHyperspace() {
		if (containingLocation == null || containingLocation.isHyperspace()) return getLocation();
		// Example: for an entity at (100,100) inside a system that sits at (5000,-2000) in
		// hyperspace, the result is (5000,-2000).
		return containingLocation.getLocation();
	}
	public StarSystemAPI getStarSystem() {
		return containingLocation instanceof StarSystemAPI ? (StarSystemAPI) containingLocation : null;
	}
	public boolean isInOrNearSystem(StarSystemAPI system) {
		// True only when the entity is inside that system itself.
		return containingLocation == system;
	}
	public boolean isSystemCenter() {
		return containingLocation instanceof StarSystem && ((StarSystem) containingLocation).getCenter() == this;
	}
	public boolean isStar() {
		return false;
	}
	public boolean isPlayerFleet() {
		// Compares by reference with the engine's player fleet.
		return this == CampaignEngine.getInstance().getPlayerFleet();
	}
	public boolean isAlive() {
		return !expired;
	}
	public boolean isExpired() {
		return expired;
	}
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean hasTag(String tag) {
		return tags != null && tags.contains(tag);
	}
	public void addTag(String tag) {
		if (tags == null) tags = new HashSet<String>();
		tags.add(tag);
	}
	public void removeTag(String tag) {
		if (tags == null) return;
		tags.remove(tag);
	}
	public Collection<String> getTags() {
		// Returns the live set, so tags added to the returned collection land on the entity.
		if (tags == null) tags = new HashSet<String>();
		return tags;
	}
	public void clearTags() {
		// Empties the set in place and keeps the set object.
		if (tags != null) tags.clear();
	}

	public MemoryAPI getMemory() {
		// Both getters return the same lazily created Memory, and no separate update step happens
		// here.
		return getMemoryWithoutUpdate();
	}
	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) memory = new Memory();
		return memory;
	}
	public void setMemory(MemoryAPI memory) {
		this.memory = (Memory) memory;
	}
	public Map<String, Object> getCustomData() {
		// Returns the live map, created empty on first call.
		if (customData == null) customData = new HashMap<String, Object>();
		return customData;
	}

	public CargoAPI getCargo() {
		return null;
	}
	public MarketAPI getMarket() {
		return market;
	}
	public void setMarket(MarketAPI market) {
		this.market = market;
	}
	public boolean isFreeTransfer() {
		return freeTransfer;
	}
	public void setFreeTransfer(boolean freeTransfer) {
		this.freeTransfer = freeTransfer;
	}
	public String getCustomDescriptionId() {
		return customDescriptionId;
	}
	public void setCustomDescriptionId(String customDescriptionId) {
		this.customDescriptionId = customDescriptionId;
	}
	public InteractionDialogImageVisual getCustomInteractionDialogImageVisual() {
		return customInteractionDialogImageVisual;
	}
	public void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual) {
		this.customInteractionDialogImageVisual = visual;
	}
	/**
	 * The image is a sprite from settings.json, shown at its own size.
	 */
	public void setInteractionImage(String category, String key) {
		Sprite sprite = StarfarerSettings.getSprite(category, key);
		setCustomInteractionDialogImageVisual(new InteractionDialogImageVisual(
				StarfarerSettings.getSpriteName(category, key), sprite.getWidth(), sprite.getHeight()));
	}
	public CustomCampaignEntityPlugin getCustomPlugin() {
		return null;
	}
	public String getCustomEntityType() {
		return null;
	}
	public CustomEntitySpecAPI getCustomEntitySpec() {
		return null;
	}

	public void addScript(EveryFrameScript script) {
		// Duplicates are allowed; a script added twice runs twice per frame until it reports done.
		scripts.add(script);
	}
	public void removeScript(EveryFrameScript script) {
		// ArrayList.remove(Object) removes only the first matching entry.
		scripts.remove(script);
	}
	public void removeScriptsOfClass(Class c) {
		Iterator<EveryFrameScript> iter = scripts.iterator();
		while (iter.hasNext()) {
			// Matches the exact class only, so instances of subclasses of c are kept.
			if (iter.next().getClass() == c) iter.remove();
		}
	}
	public boolean hasScriptOfClass(Class c) {
		for (EveryFrameScript script : scripts) {
			// Uses the same exact-class rule as removeScriptsOfClass.
			if (script.getClass() == c) return true;
		}
		return false;
	}

	public CommDirectoryAPI getCommDirectory() {
		return commDirectory;
	}
	public void initCommDirectory() {
		// Later calls keep the existing directory. People added before the first call are not
		// copied into it here.
		if (commDirectory == null) commDirectory = new CommDirectory();
	}
	/**
	 * People are listed once each, and go into the comm directory when there is one.
	 */
	public void addPerson(PersonAPI person) {
		if (people == null) people = new ArrayList<PersonAPI>();
		// Duplicates are detected through equals on the list.
		if (!people.contains(person)) people.add(person);
		if (commDirectory != null) commDirectory.addPerson(person);
	}
	public void removePerson(PersonAPI person) {
		if (people != null) people.remove(person);
		if (commDirectory != null) commDirectory.removePerson(person);
		// Removing the active person also clears the active slot.
		if (activePerson == person) activePerson = null;
	}
	public List<PersonAPI> getPeopleCopy() {
		// Always a new list, so changes to it do not reach the entity.
		return people == null ? new ArrayList<PersonAPI>() : new ArrayList<PersonAPI>(people);
	}
	public PersonAPI getActivePerson() {
		return activePerson;
	}
	public void setActivePerson(PersonAPI person) {
		this.activePerson = person;
	}

	/**
	 * The plugin class of each ability id is named in the settings' "abilityPlugins" object.
	 */
	public void addAbility(String abilityId) {
		// An ability already present keeps its existing plugin instance.
		if (abilities.containsKey(abilityId)) return;
		JSONObject classes = StarfarerSettings.getSettingsJson().optJSONObject("abilityPlugins");
		// A missing "abilityPlugins" object and a missing entry for this id both end in the
		// exception below.
		String className = classes == null ? null : classes.optString(abilityId, null);
		if (className == null) throw new RuntimeException("No plugin class for ability [" + abilityId + "]");
		// The plugin is instantiated by class name through ScriptStore and must implement
		// AbilityPlugin.
		abilities.put(abilityId, (AbilityPlugin) ScriptStore.newInstance(className));
	}
	public Map<String, AbilityPlugin> getAbilities() {
		return abilities;
	}
	public AbilityPlugin getAbility(String abilityId) {
		return abilities.get(abilityId);
	}
	public boolean hasAbility(String abilityId) {
		return abilities.containsKey(abilityId);
	}
	public void removeAbility(String abilityId) {
		abilities.remove(abilityId);
	}
	public void clearAbilities() {
		abilities.clear();
	}

	public boolean isTransponderOn() {
		return transponderOn;
	}
	public void setTransponderOn(boolean on) {
		this.transponderOn = on;
	}

	public List<CampaignFloatingText> getFloatingText() {
		// Null when no text has been added yet or after clearFloatingText.
		return floatingText;
	}
	public void addFloatingText(String text, Color color, float duration) {
		addFloatingText(text, color, duration, false);
	}
	public void addFloatingText(String text, Color color, float duration, boolean showWhenContact) {
		if (floatingText == null) floatingText = new ArrayList<CampaignFloatingText>();
		// advance removes each entry once it reports done.
		floatingText.add(new CampaignFloatingText(this, text, color, duration, showWhenContact));
	}
	public void clearFloatingText() {
		floatingText = null;
	}

	public SectorEntityToken getLightSource() {
		return lightSource;
	}
	public void setLightSource(SectorEntityToken lightSource) {
		this.lightSource = lightSource;
	}
	public void setLightSource(SectorEntityToken lightSource, Color lightColor) {
		this.lightSource = lightSource;
		// Unlike the one-argument overload, this also replaces the light colour.
		this.lightColor = lightColor;
	}
	public Color getLightColor() {
		return lightColor;
	}
	public void setLightColor(Color lightColor) {
		this.lightColor = lightColor;
	}

	public MainPanel getIndicator() {
		return indicator;
	}
	public SelectionIndicator getSelectionIndicator() {
		return selectionIndicator;
	}
	public SensorContactIndicatorManager getContactIndicator() {
		return contactIndicator;
	}
	public Color getIndicatorColor() {
		// MainPanel sets this colour from its state: the base colour while idle, the selection
		// colour otherwise.
		return indicator.getColor();
	}
	public boolean isRenderCircleIndicator() {
		return true;
	}
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return false;
	}

	public String getAutogenJumpPointNameInHyper() {
		return autogenJumpPointNameInHyper;
	}
	public void setAutogenJumpPointNameInHyper(String name) {
		this.autogenJumpPointNameInHyper = name;
	}
	public String getAutogenJumpPointNameInSystem() {
		return autogenJumpPointNameInSystem;
	}
	public void setAutogenJumpPointNameInSystem(String name) {
		this.autogenJumpPointNameInSystem = name;
	}
	public boolean isSkipForJumpPointAutoGen() {
		return skipForJumpPointAutoGen;
	}
	public void setSkipForJumpPointAutoGen(boolean skip) {
		this.skipForJumpPointAutoGen = skip;
	}

	public Fader getSensorFader() {
		return sensorFader;
	}
	public Fader getSensorContactFader() {
		return sensorContactFader;
	}
	public float getSensorFaderBrightness() {
		return sensorFader.getBrightness();
	}
	public float getSensorContactFaderBrightness() {
		return sensorContactFader.getBrightness();
	}
	public void forceSensorFaderBrightness(float b) {
		// Only the main sensor fader is set; the contact fader keeps its own brightness.
		sensorFader.setBrightness(b);
	}
	public Boolean getAlwaysUseSensorFaderBrightness() {
		return alwaysUseSensorFaderBrightness;
	}
	public void setAlwaysUseSensorFaderBrightness(Boolean value) {
		this.alwaysUseSensorFaderBrightness = value;
	}

	public boolean hasSensorProfile() {
		return sensorProfile != null;
	}
	public float getSensorProfile() {
		// An unset profile reads as 0 here, but getVisibilityLevelTo checks hasSensorProfile first
		// and then skips the range test altogether.
		return sensorProfile == null ? 0f : sensorProfile;
	}
	public void setSensorProfile(Float profile) {
		this.sensorProfile = profile;
	}
	public boolean hasSensorStrength() {
		return sensorStrength != null;
	}
	public float getSensorStrength() {
		return sensorStrength == null ? 0f : sensorStrength;
	}
	public void setSensorStrength(Float strength) {
		this.sensorStrength = strength;
	}
	public StatBonus getDetectedRangeMod() {
		return detectedRangeMod;
	}
	public StatBonus getSensorRangeMod() {
		return sensorRangeMod;
	}
	public Float getDetectionRangeDetailsOverrideMult() {
		return detectionRangeDetailsOverrideMult;
	}
	public void setDetectionRangeDetailsOverrideMult(Float mult) {
		this.detectionRangeDetailsOverrideMult = mult;
	}
	/**
	 * An observer of this sensor strength sees this entity up to its strength plus this entity's
	 * profile.
	 */
	public float getBaseSensorRangeToDetect(float strength) {
		// Example: an observer strength of 300 and a profile of 200 give 500.
		return strength + getSensorProfile();
	}
	public float getMaxSensorRangeToDetect(SectorEntityToken other) {
		// The observer's own strength goes through the observer's sensorRangeMod first, and the
		// summed range then goes through this entity's detectedRangeMod.
		float strength = other.getSensorRangeMod().computeEffective(other.getSensorStrength());
		return getDetectedRangeMod().computeEffective(getBaseSensorRangeToDetect(strength));
	}
	public VisibilityLevel getVisibilityLevelTo(SectorEntityToken other) {
		// A null or self observer gets full detail.
		if (other == null || other == this) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		// This runs before the profile check, so a hidden entity with no profile is still
		// invisible, as is anything in another location.
		if (other.getContainingLocation() != getContainingLocation() || isHidden()) return VisibilityLevel.NONE;
		// With no profile, the entity shows full detail at any distance within the same location.
		if (!hasSensorProfile()) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		float dist = Utils.getDistance(getLocation(), other.getLocation());
		float range = getMaxSensorRangeToDetect(other);
		// Example with a range of 500 and the default multiplier: at 600 it is NONE; at 400 it is
		// SENSOR_CONTACT, since that is over 250; at 200 the level depends on the transponder. A
		// distance exactly equal to the range still counts as detected.
		if (dist > range) return VisibilityLevel.NONE;
		// An override replaces the 0.5; an override of 1 would give details anywhere within
		// detection range.
		float mult = detectionRangeDetailsOverrideMult == null ? DEFAULT_DETAILS_RANGE_MULT : detectionRangeDetailsOverrideMult;
		if (dist > range * mult) return VisibilityLevel.SENSOR_CONTACT;
		if (isTransponderOn()) return VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS;
		return VisibilityLevel.COMPOSITION_DETAILS;
	}
	public VisibilityLevel getVisibilityLevelToPlayerFleet() {
		SectorEntityToken player = CampaignEngine.getInstance().getPlayerFleet();
		// Without a player fleet, nothing counts as seen by it.
		if (player == null) return VisibilityLevel.NONE;
		return getVisibilityLevelTo(player);
	}
	public VisibilityLevel getVisibilityLevelOfPlayerFleet() {
		SectorEntityToken player = CampaignEngine.getInstance().getPlayerFleet();
		if (player == null) return VisibilityLevel.NONE;
		// The direction is reversed: the player fleet is the one being observed, and this entity
		// is the observer.
		return player.getVisibilityLevelTo(this);
	}
	public boolean isVisibleToSensorsOf(SectorEntityToken other) {
		// Any level above NONE counts, bare sensor contact included.
		return getVisibilityLevelTo(other) != VisibilityLevel.NONE;
	}
	public boolean isVisibleToPlayerFleet() {
		return getVisibilityLevelToPlayerFleet() != VisibilityLevel.NONE;
	}
	/**
	 * A fleet jumping out to hyperspace stays visible to the player's fleet it leaves behind.
	 */
	public boolean isVisibleToPlayerFleet(boolean jumpingToHyper) {
		return jumpingToHyper || isVisibleToPlayerFleet();
	}

	public boolean isDiscoverable() {
		// A null value counts as not discoverable.
		return discoverable != null && discoverable;
	}
	public void setDiscoverable(Boolean discoverable) {
		this.discoverable = discoverable;
	}
	public Float getDiscoveryXP() {
		return discoveryXP;
	}
	public boolean hasDiscoveryXP() {
		return discoveryXP != null;
	}
	public void setDiscoveryXP(Float discoveryXP) {
		this.discoveryXP = discoveryXP;
	}
	public Constellation getConstellation() {
		// Null when the entity is in no location.
		return containingLocation == null ? null : containingLocation.getConstellation();
	}

	public List<SalvageEntityGenDataSpec.DropData> getDropRandom() {
		return dropRandom;
	}
	public List<SalvageEntityGenDataSpec.DropData> getDropValue() {
		return dropValue;
	}
	public void addDropRandom(SalvageEntityGenDataSpec.DropData data) {
		if (dropRandom == null) dropRandom = new ArrayList<SalvageEntityGenDataSpec.DropData>();
		dropRandom.add(data);
	}
	public void addDropValue(SalvageEntityGenDataSpec.DropData data) {
		if (dropValue == null) dropValue = new ArrayList<SalvageEntityGenDataSpec.DropData>();
		dropValue.add(data);
	}
	public void addDropRandom(String group, int chances) {
		// These shortcuts fill the DropData fields they do not take with -1.
		addDropRandom(new SalvageEntityGenDataSpec.DropData(group, chances, -1, -1));
	}
	public void addDropRandom(String group, int chances, int maxChances) {
		addDropRandom(new SalvageEntityGenDataSpec.DropData(group, chances, maxChances, -1));
	}
	public void addDropValue(String group, int value) {
		addDropValue(new SalvageEntityGenDataSpec.DropData(group, -1, -1, value));
	}

	public Float getSalvageXP() {
		return salvageXP;
	}
	public boolean hasSalvageXP() {
		return salvageXP != null;
	}
	public void setSalvageXP(Float salvageXP) {
		this.salvageXP = salvageXP;
	}
}
