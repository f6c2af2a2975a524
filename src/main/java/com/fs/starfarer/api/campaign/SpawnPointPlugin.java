/*
 * advance is handed the sector and one of its locations, so an implementation can act on that
 * location.
 */
package com.fs.starfarer.api.campaign;

public interface SpawnPointPlugin {
	void advance(SectorAPI sector, LocationAPI location);
}
