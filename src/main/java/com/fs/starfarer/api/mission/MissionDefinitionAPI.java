/*
 * Sets up a mission battle through calls that mostly name a FleetSide and so act on one of the two
 * fleets. The calls set up the fleets and their members, the map and what it holds, the win and
 * loss terms, and the per-frame plugins. Members come back from addToFleet, so later calls such as
 * setCrashMothballed can refer to them.
 */
package com.fs.starfarer.api.mission;

import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

/** What a mission's script sets its battle up with. */
public interface MissionDefinitionAPI {

	/**
	 * admiralPlayer says whether the player commands this side.
	 */
	void initFleet(FleetSide side, String fleetTitle, FleetGoal goal, boolean admiralPlayer);

	void setFleetTagline(FleetSide side, String tagline);

	void addBriefingItem(String item);

	/** memberName null: a name is picked from the fleet's name. */
	FleetMemberAPI addToFleet(FleetSide side, String variantOrWingId, FleetMemberType type, String memberName, boolean isFlagship);

	void setCrashMothballed(FleetSide side, FleetMemberAPI member);

	/** The player loses the battle once every ship of this variant is lost. */
	void defeatOnShipLoss(String variantId);

	/**
	 * The map spans the rectangle from (minX, minY) to (maxX, maxY).
	 */
	void initMap(float minX, float minY, float maxX, float maxY);

	void addObjective(float x, float y, String type);

	void addNebula(float x, float y, float radius);

	void addPlanet(float x, float y, float radius, String type, float angle);

	/** A stream of asteroids through (x, y) along angle, width wide, moving at minSpeed to maxSpeed. */
	void addAsteroidField(float x, float y, float angle, float width, float minSpeed, float maxSpeed, int count);

	int getFleetPointCost(String memberId);

	void setAIWantsToFight(boolean wantsToFight);

	/**
	 * The plugin is run every frame of the battle.
	 */
	void addPlugin(EveryFrameCombatPlugin plugin);
}
