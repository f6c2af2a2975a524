/*
 * A mission implements the one method here to build its battle.
 */
package com.fs.starfarer.api.mission;

/** A mission's script: it sets up the battle through the api it is given. */
public interface MissionDefinitionPlugin {

	void defineMission(MissionDefinitionAPI api);
}
