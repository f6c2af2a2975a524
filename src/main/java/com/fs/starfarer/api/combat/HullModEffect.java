package com.fs.starfarer.api.combat;

/** What a hull mod does to a ship; a mod's effect class implements it. */
public interface HullModEffect {

	/** Runs once the ship is built, with its weapons, groups and shield in place. */
	void applyEffectsAfterShipCreation(ShipAPI ship, String id);
}
