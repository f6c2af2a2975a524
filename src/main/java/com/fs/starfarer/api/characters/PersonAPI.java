package com.fs.starfarer.api.characters;

public interface PersonAPI {

	void setFaction(String factionId);

	MutableCharacterStatsAPI getStats();
}
