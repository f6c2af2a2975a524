/*
 * A location with a center entity and a star, the star given as a PlanetAPI.
 */
package com.fs.starfarer.api.campaign;

public interface StarSystemAPI extends LocationAPI {
	SectorEntityToken getCenter();
	PlanetAPI getStar();
}
