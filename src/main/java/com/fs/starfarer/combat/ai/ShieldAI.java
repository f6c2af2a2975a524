/*
 * Shield controller contract: advanced with elapsed time, targeting, a location, a direction and
 * the ship, then queried for shielding, enabled state and evaluation.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

public interface ShieldAI {

	public abstract void advance(float amount, TargetSelector targetSelector, Vector2f location, Vector2f direction,
			Ship ship);

	public abstract boolean isShielding();

	public abstract boolean isEnabled();

	public abstract AIEvaluation getEvaluation();

}
