/*
 * Sets out what every placed campaign thing offers: position and velocity, orbit, faction and
 * market, tags, memory, people, abilities, sensors and visibility, salvage drops and attached
 * per-frame scripts. Placement is set in one of three ways: a fixed location, a plain setLocation,
 * or one of the circular-orbit setters, which take a focus, start angle, radius and duration.
 * Visibility is read through VisibilityLevel, whose constants run from NONE up to full composition
 * and faction detail.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * Anything with a place in a location: planets, stations, fleets, custom entities, plain tokens.
 */
public interface SectorEntityToken {

	/**
	 * Declared from least to most known, so comparing ordinal values tells which of two levels
	 * reveals more.
	 */
	public static enum VisibilityLevel {
		NONE,
		SENSOR_CONTACT,
		COMPOSITION_DETAILS,
		COMPOSITION_AND_FACTION_DETAILS,
	}

	Vector2f getLocation();
	CargoAPI getCargo();
	OrbitAPI getOrbit();
	String getName();
	String getFullName();
	void setFaction(String factionId);
	LocationAPI getContainingLocation();
	float getRadius();
	void setOrbit(OrbitAPI orbit);
	FactionAPI getFaction();
	String getCustomDescriptionId();
	void setCustomDescriptionId(String customDescriptionId);
	InteractionDialogImageVisual getCustomInteractionDialogImageVisual();
	void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual);
	boolean isFreeTransfer();
	void setFreeTransfer(boolean freeTransfer);
	String getId();
	boolean hasTag(String tag);
	void addTag(String tag);
	void removeTag(String tag);
	Collection<String> getTags();
	void clearTags();
	/**
	 * Parameters run focus, start angle, radius, duration; the two variants below keep that order.
	 */
	void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float duration);
	void setFixedLocation(float x, float y);
	MemoryAPI getMemory();
	float getFacing();
	void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float radius, float duration);
	void setFacing(float facing);
	MemoryAPI getMemoryWithoutUpdate();
	MarketAPI getMarket();
	void setMarket(MarketAPI market);
	/**
	 * maxSpin comes before minSpin in the argument order, so swapping them silently passes the
	 * wrong bounds.
	 */
	void setCircularOrbitWithSpin(SectorEntityToken focus, float angle, float radius, float duration, float maxSpin, float minSpin);
	Vector2f getLocationInHyperspace();
	boolean isInHyperspace();
	/**
	 * Scripts are added and removed by instance here, while removeScriptsOfClass and
	 * hasScriptOfClass take a raw Class and select by type instead.
	 */
	void addScript(EveryFrameScript script);
	void removeScript(EveryFrameScript script);
	void removeScriptsOfClass(Class c);
	boolean isInOrNearSystem(StarSystemAPI system);
	Vector2f getVelocity();
	boolean isInCurrentLocation();
	boolean isPlayerFleet();
	void setInteractionImage(String category, String id);
	void setName(String name);
	boolean isAlive();
	CommDirectoryAPI getCommDirectory();
	void initCommDirectory();
	void addPerson(PersonAPI person);
	PersonAPI getActivePerson();
	List<PersonAPI> getPeopleCopy();
	void removePerson(PersonAPI person);
	void setActivePerson(PersonAPI person);
	boolean isVisibleToPlayerFleet();
	boolean isVisibleToSensorsOf(SectorEntityToken other);
	VisibilityLevel getVisibilityLevelTo(SectorEntityToken other);
	VisibilityLevel getVisibilityLevelToPlayerFleet();
	void addAbility(String abilityId);
	Map<String, AbilityPlugin> getAbilities();
	AbilityPlugin getAbility(String abilityId);
	boolean hasAbility(String abilityId);
	void removeAbility(String abilityId);
	boolean isTransponderOn();
	void setTransponderOn(boolean on);
	/**
	 * The four-argument overload further down adds a popUp flag; clearFloatingText takes
	 * everything off again.
	 */
	void addFloatingText(String text, Color color, float size);
	Color getLightColor();
	SectorEntityToken getLightSource();
	void setMemory(MemoryAPI newMemory);
	Map<String, Object> getCustomData();
	Color getIndicatorColor();
	CustomCampaignEntityPlugin getCustomPlugin();
	float getCircularOrbitRadius();
	SectorEntityToken getOrbitFocus();
	float getCircularOrbitPeriod();
	void setId(String id);
	String getAutogenJumpPointNameInHyper();
	String getAutogenJumpPointNameInSystem();
	void setAutogenJumpPointNameInHyper(String name);
	void setAutogenJumpPointNameInSystem(String name);
	boolean isSkipForJumpPointAutoGen();
	void setSkipForJumpPointAutoGen(boolean skip);
	float getCircularOrbitAngle();
	String getCustomEntityType();
	/**
	 * getBaseSensorRangeToDetect takes a strength value, while getMaxSensorRangeToDetect works
	 * from another entity; both depend on the profile, strength and StatBonus modifiers below.
	 */
	float getBaseSensorRangeToDetect(float strength);
	StatBonus getDetectedRangeMod();
	float getMaxSensorRangeToDetect(SectorEntityToken other);
	float getSensorProfile();
	StatBonus getSensorRangeMod();
	float getSensorStrength();
	boolean hasSensorProfile();
	boolean hasSensorStrength();
	/**
	 * Both setters take a boxed Float, so null is a legal argument, unlike the primitive float the
	 * getters return; hasSensorProfile and hasSensorStrength are the paired tests.
	 */
	void setSensorProfile(Float profile);
	void setSensorStrength(Float strength);
	boolean isDiscoverable();
	/**
	 * Takes a boxed Boolean while isDiscoverable returns a primitive, so null can be passed in but
	 * the getter's type can never carry it out.
	 */
	void setDiscoverable(Boolean discoverable);
	CustomEntitySpecAPI getCustomEntitySpec();
	/**
	 * Random drops are added with a weight and an optional max; value drops with a value; the
	 * DropData overloads at the end add a ready-made entry, and getDropRandom and getDropValue
	 * return the two lists.
	 */
	void addDropRandom(String param, int weight);
	void addDropRandom(String param, int weight, int max);
	void addDropValue(String param, int value);
	boolean isExpired();
	void setExpired(boolean expired);
	float getSensorContactFaderBrightness();
	float getSensorFaderBrightness();
	void forceSensorFaderBrightness(float f);
	/**
	 * Boxed, so it can be null; hasDiscoveryXP is the paired test, and the same pairing holds for
	 * salvage XP below.
	 */
	Float getDiscoveryXP();
	boolean hasDiscoveryXP();
	void setDiscoveryXP(Float discoveryXP);
	/**
	 * Returns a boxed Boolean; unboxing it without a null check throws NullPointerException when
	 * it is null.
	 */
	Boolean getAlwaysUseSensorFaderBrightness();
	void setAlwaysUseSensorFaderBrightness(Boolean brightness);
	void advance(float amount);
	boolean hasScriptOfClass(Class c);
	void setContainingLocation(LocationAPI location);
	void clearAbilities();
	boolean isStar();
	Float getSalvageXP();
	boolean hasSalvageXP();
	void setSalvageXP(Float salvageXP);
	/**
	 * Also boxed, so null is a legal value for both the getter and the setter.
	 */
	Float getDetectionRangeDetailsOverrideMult();
	void setDetectionRangeDetailsOverrideMult(Float detectionRangeDetailsOverrideMult);
	VisibilityLevel getVisibilityLevelOfPlayerFleet();
	void setCircularOrbitAngle(float angle);
	void addFloatingText(String text, Color color, float size, boolean popUp);
	boolean isSystemCenter();
	StarSystemAPI getStarSystem();
	void clearFloatingText();
	void setLocation(float x, float y);
	Constellation getConstellation();
	List<SalvageEntityGenDataSpec.DropData> getDropRandom();
	List<SalvageEntityGenDataSpec.DropData> getDropValue();
	void addDropRandom(SalvageEntityGenDataSpec.DropData data);
	void addDropValue(SalvageEntityGenDataSpec.DropData data);
}
