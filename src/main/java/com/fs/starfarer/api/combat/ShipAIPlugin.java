package com.fs.starfarer.api.combat;

public interface ShipAIPlugin {

	ShipwideAIFlags getAIFlags();
}
