/*
 * Lets a system AI stand in wherever a ShieldAI is expected. The ShieldAI calls are routed onto
 * the system's own methods: the selector is passed on as TargetData, shielding means the attack is
 * ready, the evaluation is the attack helper, and it always counts as enabled.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * A system (phase cloak or ship system) run in the shield AI's place.
 */
public interface ShipSystemAI extends ShieldAI {

	public void advance(float amount, TargetData target, Vector2f point, Vector2f otherPoint, Ship other);

	public boolean isAttackReady();

	public AIEvaluation getAttackHelper();

	public default void advance(float amount, TargetSelector targetSelector, Vector2f location, Vector2f direction, Ship ship) {
		// The cast is needed because TargetSelector extends TargetData, so it only chooses the
		// other overload and cannot fail.
		advance(amount, (TargetData) targetSelector, location, direction, ship);
	}

	/**
	 * Ready means the system is on.
	 */
	public default boolean isShielding() {
		return isAttackReady();
	}

	public default boolean isEnabled() {
		return true;
	}

	public default AIEvaluation getEvaluation() {
		return getAttackHelper();
	}
}
