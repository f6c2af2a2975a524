/*
 * Everything a star system or hyperspace keeps: entities, fleets, fleet stubs, terrain, tags and
 * memory. It moves forward each frame with an amount and an EventList. The add methods build
 * entities in place and return them, covering asteroid belts, asteroids, orbital junk and
 * stations, coronas, radio chatter, ring bands and terrain. Lookups find entities by name, id or
 * tag.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.util.input.EventList;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A place that holds entities: a star system or hyperspace.
 */
public interface LocationAPI {
	boolean isHyperspaceMode();
	/**
	 * Stubs are listed, added and removed here, and a stub also records its own location through
	 * FleetStubAPI.setContainingLocation.
	 */
	List<FleetStubAPI> getFleetStubs();
	void removeFleetStub(FleetStubAPI stub);
	void addFleetStub(FleetStubAPI stub);
	void setBackgroundTextureFilename(String backgroundTextureFilename);
	String getDisplayName();
	void setDisplayName(String displayName);
	String getNameWithLowercaseType();
	String getNameWithTypeIfNebula();
	void advanceEvenIfPaused(float amount, EventList events);
	void advance(float amount, EventList events);
	/**
	 * The raw timestamp of the player's last visit; CampaignClockAPI.getElapsedDaysSince turns it
	 * into days, the same kind of figure the next method gives.
	 */
	long getLastPlayerVisitTimestamp();
	float getDaysSinceLastPlayerVisit();
	List<CampaignTerrainAPI> getTerrainCopy();
	SectorEntityToken getEntityByName(String name);
	SectorEntityToken addAsteroidBelt(SectorEntityToken center, int numAsteroids, float orbitRadius, float bandWidth, float minOrbitDays, float maxOrbitDays);
	/**
	 * This overload adds a terrain id and a band name to the shorter one.
	 */
	SectorEntityToken addAsteroidBelt(SectorEntityToken center, int numAsteroids, float orbitRadius, float bandWidth, float minOrbitDays, float maxOrbitDays, String terrainId, String bandName);
	AsteroidAPI addAsteroid(float orbitRadius);
	void addOrbitalJunk(SectorEntityToken focus, String type, int numJunk, float radiusMin, float radiusMax, float orbitRadius, float orbitRadiusSpread, float orbitDaysMin, float orbitDaysMax, float orbitMinAngle, float orbitMaxAngle);
	SectorEntityToken addOrbitalStation(String name, SectorEntityToken focus, float orbitAngle, float radius, float orbitDays, String image, String factionId);
	SectorEntityToken addCorona(SectorEntityToken star, float range, float width, float speed, float intensity);
	/**
	 * The same as the previous overload, but with the terrain type given explicitly.
	 */
	SectorEntityToken addCorona(SectorEntityToken star, String terrainType, float range, float width, float speed, float intensity);
	SectorEntityToken addRadioChatter(SectorEntityToken star, float range);
	RingBandAPI addRingBand(SectorEntityToken star, String category, String terrain, float midRange, int index, Color color, float rangePerBand, float width, float orbitDays);
	/**
	 * The params become the params argument of the CampaignTerrainPlugin's init.
	 */
	CampaignTerrainAPI addTerrain(String category, Object params);
	boolean isNebula();
	boolean isInConstellation();
	/**
	 * Pair this with isInConstellation, which tells whether there is a constellation to return.
	 */
	Constellation getConstellation();
	List<CampaignFleetAPI> getFleets();
	/**
	 * These tags belong to the location itself and are plain strings.
	 */
	boolean hasTag(String tag);
	void addTag(String tag);
	void removeTag(String tag);
	Collection<String> getTags();
	void clearTags();
	void setMemory(MemoryAPI newMemory);
	MemoryAPI getMemoryWithoutUpdate();

	String getId();
	boolean isHyperspace();
	/**
	 * The location's own position in hyperspace.
	 */
	Vector2f getLocation();
	List<PlanetAPI> getPlanets();
	List<SectorEntityToken> getAllEntities();
	List<SectorEntityToken> getEntitiesWithTag(String tag);
	SectorEntityToken getEntityById(String id);
	/**
	 * Adding or removing an entity changes what getAllEntities, getEntityById and the other
	 * lookups can find.
	 */
	void addEntity(SectorEntityToken entity);
	void removeEntity(SectorEntityToken entity);
}
