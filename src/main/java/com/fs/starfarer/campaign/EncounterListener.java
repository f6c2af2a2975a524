package com.fs.starfarer.campaign;

/**
 * What the engine tells when the player's fleet meets another entity: the same contract as
 * PlayerEncounterStarter, under the name the engine and locations use.
 */
public interface EncounterListener extends PlayerEncounterStarter {
}
