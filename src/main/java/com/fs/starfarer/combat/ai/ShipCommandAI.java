/*
 * Contract for a collidable combat entity that accepts ship commands and exposes its engine
 * controller.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;

public interface ShipCommandAI extends CollidableEntity {

	public abstract void giveCommand(Ship.ShipCommand command);

	ShipEngineController getEngineController();
	
}
