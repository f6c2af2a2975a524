package com.fs.starfarer.combat.ai.attack;

/**
 * Ships attacking one enemy together, as a maneuver host reports it.
 */
public interface AttackGroup {
}
