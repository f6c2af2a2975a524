/*
 * Adds the entry for the enemy the ship means to fight now.
 */
package com.fs.starfarer.combat.ai;

/**
 * Follows the ship's current target among the evaluated enemies.
 */
public interface TargetTracker extends TargetSelector {

	public TargetInfo getTarget();
}
