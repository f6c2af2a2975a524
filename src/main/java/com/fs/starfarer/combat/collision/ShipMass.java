/*
 * Mass presets, from 1 for WEIGHTLESS to 10000 for MASSIVE, plus nine ASTEROID_ presets from 10 to
 * 2560; each exposes its value in a public, non-final float.
 */
package com.fs.starfarer.combat.collision;

public enum ShipMass {
	WEIGHTLESS(1), 
	
	FIGHTER(10), 
	FRIGATE(200), 
	DESTROYER(400), 
	CRUISER(1000), 
	CAPITAL_SHIP(2500), 
	MASSIVE(10000), 
	
	ASTEROID_1(10), 
	ASTEROID_2(20), 
	ASTEROID_3(40), 
	ASTEROID_4(101), 
	ASTEROID_5(201), 
	ASTEROID_6(320), 
	ASTEROID_7(640), 
	ASTEROID_8(1280), 
	ASTEROID_9(2560);

	public float mass;
	ShipMass(float mass) {
		this.mass = mass;
	}
}
