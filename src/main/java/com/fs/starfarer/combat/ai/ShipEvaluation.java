/*
 * A subclass that adds nothing to AIEvaluation; the constructor only passes the ship up.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

/**
 * The evaluation a shield-only host reports; the same work as AIEvaluation.
 */
public class ShipEvaluation extends AIEvaluation {

	public ShipEvaluation(Ship ship) {
		super(ship);
	}
}
