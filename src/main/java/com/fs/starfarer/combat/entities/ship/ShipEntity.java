/*
 * Lists the handling stats ShipEngineController reads; each is a MutableStat whose modified value
 * is read fresh every frame.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.MutableStat;

/**
 * The handling stats an engine works from: top speed, acceleration, deceleration, turn rate and
 * turn acceleration, each a stat that effects modify.
 */
public interface ShipEntity {
	MutableStat getMaxSpeed();
	MutableStat getAcceleration();
	MutableStat getDeceleration();
	MutableStat getMaxTurnRate();
	MutableStat getTurnAcceleration();
}
