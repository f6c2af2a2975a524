/*
 * A subclass that adds nothing to AIEvaluation; the constructor only passes the ship up.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

/**
 * The evaluation a fighter's host reports; the same work as AIEvaluation.
 */
public class CircumstanceEvaluation extends AIEvaluation {

	public CircumstanceEvaluation(Ship ship) {
		super(ship);
	}
}
