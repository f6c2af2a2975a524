/*
 * Defines where a carrier takes back its fighters: the bay's location, the carrier it belongs to,
 * and the start of a landing.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

/**
 * Where a returning fighter lands on its carrier.
 */
public interface LandingBay {
	Vector2f getLocation();
	Ship getShip();
	/** Starts the fighter's landing; once down it is refitted and launched again. */
	void land(Ship fighter);
}
