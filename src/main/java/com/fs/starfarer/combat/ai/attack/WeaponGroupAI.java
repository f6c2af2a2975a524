/*
 * Contract for updating weapon groups from elapsed time, a target tracker and an optional target
 * location.
 */
package com.fs.starfarer.combat.ai.attack;

import com.fs.starfarer.combat.ai.TargetTracker;

import org.lwjgl.util.vector.Vector2f;

public interface WeaponGroupAI {
    public void updateWeaponGroups(float amount, TargetTracker tracker, Vector2f targetLocation);
}
