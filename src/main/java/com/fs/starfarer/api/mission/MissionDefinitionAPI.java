package com.fs.starfarer.api.mission;

import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface MissionDefinitionAPI {

	void setCrashMothballed(FleetSide side, FleetMemberAPI member);

	void addObjective(float x, float y, String type);

	int getFleetPointCost(String memberId);

	void setAIWantsToFight(boolean wantsToFight);

	void addPlugin(EveryFrameCombatPlugin plugin);
}
