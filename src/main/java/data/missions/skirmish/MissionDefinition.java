/*
 * Sets up one battle through the api passed to defineMission. It first sets up both fleets with
 * their taglines and briefing, then adds the ships and the one fighter wing, then makes the
 * carrier's loss a defeat. Last it lays out a square map with two objectives, a nebula, a planet
 * and an asteroid field.
 */
package data.missions.skirmish;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

/**
 * The mission "skirmish": a carrier and three frigates with fighters hold a nav buoy against
 * raiding frigates, each with a different ship system; losing the carrier loses the battle.
 */
public class MissionDefinition implements MissionDefinitionPlugin {

	public void defineMission(MissionDefinitionAPI api) {
		api.initFleet(FleetSide.PLAYER, "ISS", FleetGoal.ATTACK, true);
		api.initFleet(FleetSide.ENEMY, "Raider", FleetGoal.ATTACK, false);
		api.setFleetTagline(FleetSide.PLAYER, "Buoy picket");
		api.setFleetTagline(FleetSide.ENEMY, "Raiding party");
		api.addBriefingItem("Hold the nav buoy");
		api.addBriefingItem("The Bastion must survive");

		// Only this first player ship gets true as the last argument; it is the ship the briefing
		// says must survive.
		api.addToFleet(FleetSide.PLAYER, "bastion_Standard", FleetMemberType.SHIP, null, true);
		api.addToFleet(FleetSide.PLAYER, "kestrel_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.PLAYER, "kestrel_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.PLAYER, "kestrel_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.PLAYER, "gnat_wing", FleetMemberType.FIGHTER_WING, null, false);
		// one raider for each kind of ship system
		api.addToFleet(FleetSide.ENEMY, "phase_skiff_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.ENEMY, "ward_skiff_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.ENEMY, "arc_skiff_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.ENEMY, "lance_skiff_Standard", FleetMemberType.SHIP, null, false);
		api.addToFleet(FleetSide.ENEMY, "drone_tender_Standard", FleetMemberType.SHIP, null, false);
		// The id matches the variant added first above, so losing that ship is what loses the
		// battle.
		api.defeatOnShipLoss("bastion_Standard");
		api.setAIWantsToFight(true);

		// The map runs from -4000 to 4000 on both axes. The nav buoy at the origin sits in its
		// middle, and the farthest feature, the planet at (3000, 3000) with radius 300, still lies
		// inside.
		api.initMap(-4000f, -4000f, 4000f, 4000f);
		api.addObjective(0f, 0f, "nav_buoy");
		api.addObjective(-2500f, 1500f, "sensor_array");
		api.addNebula(2000f, 1000f, 700f);
		api.addPlanet(3000f, 3000f, 300f, "barren", 0f);
		api.addAsteroidField(0f, -1500f, 10f, 800f, 20f, 60f, 20);
	}
}
