package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {

	/** IN: charging up, OUT: charging down. */
	public static enum SystemState {
		IDLE, IN, ACTIVE, OUT
	}
}
