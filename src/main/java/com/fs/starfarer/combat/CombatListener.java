/*
 * Callbacks for combat events: units deployed or retreated, ships disabled or destroyed, fighter
 * wings destroyed, objectives changing owner, orders given per side, and fleet members captured.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;

public interface CombatListener {
	void fleetMemberDeployed(FleetUnit m);
	void fleetMemberRetreated(FleetUnit m);
	void shipDisabled(Ship ship);
	void shipDestroyed(Ship ship);
	void fighterWingDestroyed(FighterWing wing);
	void objectiveChangedOwner(int loser, BattleObjectiveAPI objectiveAPI);
	void orderGiven(int side, BattleOrder order);
	void fleetMemberCaptured(FleetMember member);
}
