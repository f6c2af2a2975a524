/*
 * Uses all of OmniShieldAI's raise-and-drop rules, but with aim cleared the mouse target is never
 * moved.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.entities.Ship;

/**
 * Raises and drops a front shield as OmniShieldAI does, without turning it.
 */
public class FrontShieldAI extends OmniShieldAI {

	public FrontShieldAI(Ship ship, ShipwideAIFlags flags) {
		super(ship, flags);
		aim = false;
	}
}
